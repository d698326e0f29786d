/*
 * Generic over the entry type, so callers receive the entry, not a position.
 */
package com.dh.mysharelib.interfaces;

/**
 * Tap on one entry of a list, handed the entry itself.
 */
public interface IOnItemClickListener<T> {

    void onItemClick(T t);
}
