/*
 * Runs a live broadcast screen. It keeps the display awake, lays a drawing view over the layout,
 * and wires menu buttons for cycling the camera view, showing and sizing the chat list, changing
 * its transparency, setting the volume, and sending chat through the app's main service interface.
 * Shared state sits on the MyApplication singleton: the notice text, the close flag, the camera
 * view index and the chat adapter. A background ScreenTask polls that state once a second and
 * passes changes to the UI thread, which either refreshes the scrolling title or shuts down the
 * socket and notification and finishes. The back, destroy, stop and resume callbacks tell the
 * service to stop, hide or show the screen.
 */
package com.renvevan.tradestudy.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.renvevan.tradestudy.R;
import com.renvevan.tradestudy.databinding.ActivityBroadcastBinding;
import com.renvevan.tradestudy.libs.MyApplication;
import com.renvevan.tradestudy.ui.adapters.ChatAdapter;

public class broadcastMain extends Activity {

    /**
     * Started at the end of onCreate; its m_bRun flag is cleared by the back button, by onDestroy
     * and by the close update.
     */
    public ScreenTask m_ScreenTask = null;

    private ActivityBroadcastBinding binding;

    private long mLastClickTime;
    private PowerManager.WakeLock wakeLock = null;
    private Point m_ScreenPoint = new Point();
    /**
     * Full display height in pixels, the base for the three chat list heights.
     */
    private int mDeviceMaxHeight;
    /**
     * Starts at 0.9 and is applied to the chat list in onCreate.
     */
    private float mChatListAlpha = 0.9f;
    /**
     * Reassigned each time the volume dialog is inflated.
     */
    SeekBar seekVolumn;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The menu bar's height is only known after layout, so it is read once the window gains
        // focus rather than in onCreate.
        MyApplication.getInstance().m_MenuBarHeight = binding.menuBarLayout.getHeight();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mDeviceMaxHeight = displayMetrics.heightPixels;
        Resources resources = getResources();
        m_ScreenPoint.x = resources.getDisplayMetrics().widthPixels;
        m_ScreenPoint.y = resources.getDisplayMetrics().heightPixels;

        MyApplication.getInstance().getMainServiceInterface().Call_Notificatoin();

        // Clears any close flag left from an earlier session so the poller does not finish this
        // screen at once, and restarts the camera cycle at 0.
        MyApplication.getInstance().m_bBroadClose = false;
        MyApplication.getInstance().m_nCameraView = 0;

        // A full wake lock keeps the screen on while broadcasting; it is nulled on release so
        // onBackPressed and onDestroy never release it twice.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "wakelock");
            wakeLock.acquire();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Every binding access below, and the one in onWindowFocusChanged, needs this assignment
        // first.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_broadcast);

        binding.broadLayout.addView(new BroadcastDrawView(this, this));

        // The adapter is shared through the singleton; when reused, its old messages are cleared
        // so a new session starts empty.
        if (MyApplication.getInstance().g_ChatAdapter == null) {
            MyApplication.getInstance().g_ChatAdapter = new ChatAdapter(getApplicationContext());
        } else MyApplication.getInstance().g_ChatAdapter.messageDatas.clear();

        binding.broadCam.setImageResource(R.drawable.webcam);
        binding.broadCam.setPadding(10, 10, 15, 10);

        binding.broadChat.setImageResource(R.drawable.chat_icon);
        binding.broadChat.setPadding(10, 10, 15, 10);

        binding.volumeControl.setImageResource(R.drawable.volume_control);
        binding.volumeControl.setPadding(10, 10, 15, 10);

        binding.menuBarTextView.setText(MyApplication.getInstance().m_Notice);
        binding.menuBarTextView.setSelected(true);

        // init chat list height

        ViewGroup.LayoutParams layoutParams = binding.chatList.getLayoutParams();
        // This starts the list at the first of three heights, e.g. 1920 px screen gives 1280.
        layoutParams.height =  (int) (mDeviceMaxHeight/1.5);

        binding.chatControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles the measured height large, middle, small, large; for 1920 px that is
                // 1280, 768, 320 and back, with the up and down arrows swapped at the small end.
                // If the measured height matches none of the three, the click does nothing.
                if(binding.chatList.getHeight() == (int) (mDeviceMaxHeight/1.5)){
                    ViewGroup.LayoutParams layoutParams = binding.chatList.getLayoutParams();
                    layoutParams.height =  (int) (mDeviceMaxHeight/2.5);
                    binding.chatList.requestLayout();
                }
                else if(binding.chatList.getHeight() == (int) (mDeviceMaxHeight/2.5)){
                    ViewGroup.LayoutParams layoutParams = binding.chatList.getLayoutParams();
                    layoutParams.height =  mDeviceMaxHeight/3/2;
                    binding.chatList.requestLayout();
                    binding.chatListDown.setVisibility(View.INVISIBLE);
                    binding.chatListUp.setVisibility(View.VISIBLE);
                }else if(binding.chatList.getHeight() == mDeviceMaxHeight/3/2) {
                    ViewGroup.LayoutParams layoutParams = binding.chatList.getLayoutParams();
                    layoutParams.height = (int) (mDeviceMaxHeight / 1.5);
                    binding.chatList.requestLayout();
                    binding.chatListDown.setVisibility(View.VISIBLE);
                    binding.chatListUp.setVisibility(View.INVISIBLE);
                }
            }
        });


        binding.broadCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index cycles 0, 1, 2, 0; Send_Camera is called on reaching 0 or 1 but not 2,
                // e.g. 1 then click gives 2 with no call, and 2 then click wraps to 0 with a call.
                MyApplication.getInstance().m_nCameraView++;
                if (MyApplication.getInstance().m_nCameraView > 2) {
                    MyApplication.getInstance().m_nCameraView = 0;
                }

                if (MyApplication.getInstance().m_nCameraView < 2) {
                    MyApplication.getInstance().getMainServiceInterface().Send_Camera();
                }
            }
        });

        binding.broadChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list, its controls and the input area toggle together; a GONE list matches
                // neither branch.
                if (binding.chatList.getVisibility() == View.VISIBLE) {
                    binding.chatList.setVisibility(View.INVISIBLE);
                    binding.chatControl.setVisibility(View.INVISIBLE);
                    binding.chatArea.setVisibility(View.INVISIBLE);
                } else if (binding.chatList.getVisibility() == View.INVISIBLE) {
                    binding.chatList.setVisibility(View.VISIBLE);
                    binding.chatControl.setVisibility(View.VISIBLE);
                    binding.chatArea.setVisibility(View.VISIBLE);
                }
            }
        });

        binding.volumeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                // A fresh layout and dialog are built on each click.
                View dialogView = inflater.inflate(R.layout.seek_bar,null);

                AlertDialog.Builder builder = new AlertDialog.Builder(broadcastMain.this);
                builder.setView(dialogView);
                seekVolumn = dialogView.findViewById(R.id.SeekBar_Volumn);
                // Must follow findViewById, since setSeekbar works on seekVolumn.
                setSeekbar();
                // 다이얼로그 생성
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("볼륨설정");
                // 다이얼로그 보기
                alertDialog.show();
            }
        });


        binding.chatList.setAlpha(mChatListAlpha);
        binding.setChatListAlpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click makes the list 0.1 more transparent until the value drops below 0.3,
                // then it wraps back to fully opaque.
                mChatListAlpha = mChatListAlpha - 0.1f;
                if(mChatListAlpha < 0.3f){
                    mChatListAlpha = 1.0f;
                }
                binding.chatList.setAlpha(mChatListAlpha);
            }
        });

        binding.sendBtn.setOnClickListener(v->send_Chatting());

        binding.editChat.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN sends once per Enter press, and returning true
                // consumes the key so the EditText does not handle it.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    send_Chatting();
                    return true;
                }
                return false;
            }
        });

        binding.menuBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks within one second of the last accepted click are ignored; an accepted
                // click only records its time.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });

        binding.chatList.setAdapter(MyApplication.getInstance().g_ChatAdapter);
        // Posted so the selection is set after the list is attached, scrolling to the newest
        // message.
        binding.chatList.post(() -> binding.chatList.setSelection(MyApplication.getInstance().g_ChatAdapter.getCount() - 1));
        // Later messages keep the list scrolled to the bottom.
        binding.chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        binding.chatList.setDivider(null);

        m_ScreenTask = new ScreenTask();
        // The thread pool executor keeps this endless loop from blocking other AsyncTasks on the
        // default serial executor.
        m_ScreenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Sends the trimmed input through the main service and clears the field only when the service
     * reports success, so a failed send keeps the text.
     */
    public void send_Chatting() {
        String text;
        text = binding.editChat.getText().toString().trim();
        // Blank or whitespace-only input is never sent.
        if (text.equals("")) return;
        // While the broadcaster has chat turned off, nothing is sent and the text stays.
        if (!MyApplication.getInstance().m_bChat_Use) return;

        if (MyApplication.getInstance().getMainServiceInterface().Send_Chatting(text)) binding.editChat.setText("");
    }

    /**
     * Maps the seek bar to the music stream's 0 to max range, starting at the current level, and
     * writes each change straight to the stream with no flags.
     */
    private void setSeekbar(){
        final AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        int maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int nowVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekVolumn.setMax(maxVolumn);
        seekVolumn.setProgress(nowVolumn);
        seekVolumn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The one-second pause matches the poller's one-second sleep, giving the loop a pass to
        // see the cleared flag before the notification and socket are stopped.
        super.onBackPressed();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        m_ScreenTask.m_bRun = false;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MyApplication.getInstance().getMainServiceInterface().Stop_MainNotification();
        MyApplication.getInstance().getMainServiceInterface().MainSocket_Stop(true);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Repeats the shutdown for exits that do not go through the back button; the null check
        // skips the wake lock if back already released it.
        super.onDestroy();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        m_ScreenTask.m_bRun = false;
        MyApplication.getInstance().getMainServiceInterface().Stop_MainNotification();
        MyApplication.getInstance().getMainServiceInterface().MainSocket_Stop(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("BroadCastMain ~", "onStop ~~~~~~~~~~~~");

        // The service hides the screen whenever the activity stops being visible.
        MyApplication.getInstance().getMainServiceInterface().ScreenSocket_ScreenHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("BroadCastMain ~", "onResume ~~~~~~~~~~~~");

        // The screen is shown again only when the singleton's screen-off flag is set.
        if (MyApplication.getInstance().m_bScreenOff) {
            MyApplication.getInstance().getMainServiceInterface().ScreenSocket_ScreenShow();
        }
    }

    /**
     * Polls the singleton once a second and passes "title" or "close" tokens to onProgressUpdate,
     * which runs on the UI thread.
     */
    class ScreenTask extends AsyncTask<Integer, Object, Void> {
        /**
         * Volatile because the UI thread clears it while the background loop reads it.
         */
        public volatile boolean m_bRun = true;
        /**
         * Last notice shown; a new title is published only when the singleton's notice differs
         * from it.
         */
        public String m_strTitle = "";

        public ScreenTask() {}

        protected Void doInBackground(Integer... params) {
            while (m_bRun) {
                if (!m_strTitle.equals(MyApplication.getInstance().m_Notice)) publishProgress("title");

                if (MyApplication.getInstance().m_bBroadClose) {
                    // The flag is consumed before publishing, so each close request yields one
                    // update.
                    MyApplication.getInstance().m_bBroadClose = false;
                    publishProgress("close");
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        protected void onProgressUpdate(Object... data) {
            super.onProgressUpdate(data);

            // Runs on the UI thread, so the views can be changed here directly.
            if (data[0].toString().equals("title")) {
                m_strTitle = MyApplication.getInstance().m_Notice;
                binding.menuBarTextView.setText(m_strTitle);
                binding.menuBarTextView.setSelected(true);
            }
            else if (data[0].toString().equals("close")) {
                Toast.makeText(broadcastMain.this, "방송이 종료되었습니다.", Toast.LENGTH_LONG).show();
                // m_ScreenTask is this same task, so this ends its loop before the socket and
                // notification are stopped and the activity finishes.
                m_ScreenTask.m_bRun = false;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MyApplication.getInstance().getMainServiceInterface().MainSocket_Stop(true);
                MyApplication.getInstance().getMainServiceInterface().Stop_MainNotification();
                finish();
            }
        }
    }
}
