package com.renvevan.tradestudy.data;

import java.util.Date;

public class DrawImage {
    public byte nSplit;
    public int bEnd;
    public int fX;
    public int fY;
    public int fWidth;
    public int fHeight;
    public int nDataTotalLen; //전체길이
    public byte[] Data;//데이터 버퍼
    public byte[] Block;
    public Date m_CreateDate;

    public DrawImage() {
        nSplit=0;
        bEnd = 0;
        fX = 0;
        fY = 0;
        fWidth = 0;
        fHeight = 0;
        nDataTotalLen=0;
        Data=null;
        Block=null;
        // 1000*60*10 = 600000 ms ahead of construction time.
        m_CreateDate=new Date(System.currentTimeMillis()+(1000*60*10));//현재시간 + 10분

    }
    public void Blockinit(int nLen){
        int blocksize=4000;
        // One flag per 4000-byte block, rounded up: 8001 bytes gives 3 blocks, and 0 bytes gives
        // an empty array.
        Block=new byte[((nLen%blocksize)>0?((nLen/blocksize)+1):(nLen/blocksize))];
    }
    /**
     * Blockinit must run first. Marks the block holding nPos and returns a percentage: with 3
     * blocks, nPos 4000 gives (2*100)/3 = 66.
     */
    public int SetBlock(int nPos)    {
        int nIndex=0;
        if(nPos!=0)   nIndex=(nPos/4000);
        Block[nIndex]=1;
        return (((nPos/4000)+1)*100)/Block.length;
    }

    /**
     * @brief 모든 데이터가 수신 완료되었는지 체크한다.
     * @return 모든 블록 수신 완료(TRUE), 미완료(FALSE)
     */
    public boolean IsOK() {
        boolean bOK=true;

        // A null or empty Block counts as complete.
        if(Block!=null)      {
            for(int i=0; i<Block.length; i++)     {
                if(Block[i]==0)    {
                    bOK=false;//하나라도 없는경우 false;
                    break;//하나라도 없으면 더이상 볼필요가 없지
                }
            }
        }

        if(bOK){  //완료가 된 시점에서 생성일을 현재시간으로 초기화...
            m_CreateDate=new Date(System.currentTimeMillis());
        }


        return bOK;
    }

}
