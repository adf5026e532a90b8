package com.belvotia.biz;

/** Constructed by the recovery dialog; nothing else is asked of it. */
public class GameInforBiz {
}
