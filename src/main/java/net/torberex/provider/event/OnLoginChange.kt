package net.torberex.provider.event

/**
 * 登录状态改变
 */
class OnLoginChange
