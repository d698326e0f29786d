/*
 * Implemented by the home screen so its tabs can ask for the pay screen without knowing the
 * hosting activity.
 */
package com.tx.txczsy.interfaces;

/**
 * What the home screen offers its tab fragments: the unlock button opens the pay screen.
 */
public interface IHomeCallback {
    void jump2PayActivity();
}
