/*
 * Holds the file names of three Muli TrueType font weights as shared string constants.
 */
package com.dormefen.app.media.utils.font

object FontsConstants {
    val MULI_REGULAR = "Muli-Regular.ttf"
    val MULI_SEMIBOLD = "Muli-SemiBold.ttf"
    val MULI_BOLD = "Muli-Bold.ttf"
}
