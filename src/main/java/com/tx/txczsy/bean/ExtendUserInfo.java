package com.tx.txczsy.bean;

/**
 * The account's extended data (v1/pass.other/info.html); the profile screen reads none of it.
 */
public class ExtendUserInfo {
}
