package com.galbenor.bridgecon.feature.ports

import com.galbenor.bridgecon.core.ports.PortPlanData

/** Geometry of an open plan with its center point and extent across. */
class OpenPlan(val geometry: PortPlanGeometry, val center: PortPlanData.Point, val across: Double)
