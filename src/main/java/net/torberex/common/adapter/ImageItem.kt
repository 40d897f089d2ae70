/*
 * Entry for ImageAddAdapter, marked by itemType as an image or the add button; an image is the
 * default.
 */
package net.torberex.common.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.File

class ImageItem() : MultiItemEntity {
    companion object {
        const val IMAGE = 1
        const val BTN_ADD = 2
    }
    private var itemType:Int =  IMAGE
    override fun getItemType() = itemType

    var filePath:String? = null

    /**
     * Throws NullPointerException when filePath is null, as it is after the no-arg constructor.
     */
    val file
        get() = File(filePath!!)


    constructor(type:Int, path:String = ""):this(){
        itemType = type
        filePath = path
    }
}
