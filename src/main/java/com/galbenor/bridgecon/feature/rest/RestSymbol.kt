/*
 * Lists the icon keys of the rest-hours screens, so code picks an icon by entry instead of passing
 * drawings around.
 */
package com.galbenor.bridgecon.feature.rest

/** The rest-hours screens' own icons, drawn by [RestIcon]. */
enum class RestSymbol {
    arrowUturnBackward, bedDoubleFill, bellBadgeFill, bellFill, bellSlashFill, clock, clockArrow2,
    docOnClipboard, docOnDoc, docRichtext, eraserFill, gearshape, grid3x3Fill, hourglass,
    paintbrushPointedFill, playFill, squareAndArrowUp, stopFill, tablecells, textBubble,
    textBubbleFill, trash, xmarkOctagonFill,
}
