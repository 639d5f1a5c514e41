package com.alralio.huiming.activity;

/**
 * 卡包：即优惠券页面
 */
public class BreakfastCardActivity extends CouponsActivity {
}
