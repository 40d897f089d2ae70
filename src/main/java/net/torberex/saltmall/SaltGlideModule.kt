package net.torberex.saltmall

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/** Makes Glide's generated API, GlideApp, for the app. */
@GlideModule
class SaltGlideModule : AppGlideModule()
