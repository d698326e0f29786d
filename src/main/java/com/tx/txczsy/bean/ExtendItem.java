package com.tx.txczsy.bean;

/**
 * One extended field (title, key, value): the login module's item under this app's package.
 */
public class ExtendItem extends com.tx.loginmodule.bean.ExtendItem {
}
