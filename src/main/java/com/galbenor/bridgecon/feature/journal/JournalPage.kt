package com.galbenor.bridgecon.feature.journal

/** The journal's pages: the hub and one page per section. */
enum class JournalPage { home, notes, reminders, ports, documents, wellbeing }
