package com.galbenor.bridgecon.feature.compass

/** The compass screens' own line symbols, drawn by [CompassIcon] on a 24-unit grid. */
enum class CompassSymbol {
    moonZzz, exclamationTriangle, calendarBadgeExclamation, clipboard, arrowCounterclockwise,
    squareAndPencil, squareAndArrowUp, locationNorthLine, trash, globe,
}
