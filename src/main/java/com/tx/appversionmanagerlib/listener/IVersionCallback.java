/*
 * Single-method callback interface that passes an Intent to whoever implements it.
 */
package com.tx.appversionmanagerlib.listener;

import android.content.Intent;

public interface IVersionCallback {
    void onConfirmUp(Intent intent);
}
