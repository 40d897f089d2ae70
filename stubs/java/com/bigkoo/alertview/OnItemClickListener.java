// Stand-in for AlertView's OnItemClickListener (stubs/): the item callback of AlertView; only the members the app calls.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** o is the AlertView; position counts the destructive items then the others from 0, and cancel is -1. */
    void onItemClick(Object o, int position);
}
