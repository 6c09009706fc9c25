package com.ralrovio.checkin.base.uiControls

/**
 * Side of the text on which a button draws its icon.
 */
enum class IconSide { LEFT, RIGHT }
