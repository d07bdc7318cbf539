/*
 * A callback that takes only the position of the clicked item.
 */
package com.taltatec.sf9lyrics;

public interface OnItemClickListener {
    void onItemClick(int position);
}
