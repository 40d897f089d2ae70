// Stand-in for BRVAH's MultiItemEntity (stubs/): a list entry that names its own row type; only the members the app calls.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
