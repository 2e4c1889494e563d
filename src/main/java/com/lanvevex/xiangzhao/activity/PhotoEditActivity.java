package com.lanvevex.xiangzhao.activity;

/**
 * Placeholder so that this branch compiles alone: issue 4 writes this screen (take its version on merge).
 */
public class PhotoEditActivity extends BaseActivity {
}
