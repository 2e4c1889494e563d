package com.lanvevex.xiangzhao.activity;

/**
 * Placeholder so that this branch compiles alone: issue 5 writes this screen (take its version on merge).
 */
public class CommonAddressEditActivity extends BaseActivity {
}
