/*
 * Listener for share dialog show and dismiss events and for clicks on a ShareBean item.
 */
package com.dh.mysharelib.interfaces;

import android.content.DialogInterface;

import com.dh.mysharelib.share.ShareBean;

public interface IShareDialogListener {

    void onShow(DialogInterface dialog);

    boolean onItemClick(ShareBean shareBean);

    void onDismiss(DialogInterface dialog);
}
