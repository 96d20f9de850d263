/*
 * Empty class with no members; nothing in it runs.
 */
package com.renvevan.tradestudy;

public class DataBindingTriggerClass {}
