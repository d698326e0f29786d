/*
 * Flattens mDetail into one text: a title line, then one "key: value" line per item, with a blank
 * line between tables.
 */
package com.tx.txczsy.fragment;

import com.tx.txczsy.bean.CZSYData;

/**
 * Home tab: the five-element tables of the reading, each title followed by its key/value lines.
 */
public class FiveDetailFragment extends BaseHomeFragment {

    @Override
    protected String getContent() {
        if (mDetail == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (CZSYData.TableBeanX.DetailedBean detailed : mDetail) {
            builder.append(detailed.getTitle()).append('\n');
            // A table without a list still gets its title line and the blank line after it.
            if (detailed.getList() != null) {
                for (CZSYData.TableBeanX.DetailedBean.ContentBean item : detailed.getList()) {
                    builder.append(item.getKey()).append(": ").append(item.getValue()).append('\n');
                }
            }
            builder.append('\n');
        }
        // trim drops the trailing newlines, so an empty mDetail gives an empty string rather than
        // null.
        return builder.toString().trim();
    }
}
