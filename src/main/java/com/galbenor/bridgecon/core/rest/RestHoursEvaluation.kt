package com.galbenor.bridgecon.core.rest

import com.galbenor.bridgecon.core.rest.RestHours.Breach
import com.galbenor.bridgecon.core.rest.RestHours.Deadline
import com.galbenor.bridgecon.core.rest.RestHours.Evaluation
import com.galbenor.bridgecon.core.rest.RestHours.Rule
import com.galbenor.bridgecon.core.rest.RestHours.Timeline
import kotlin.math.max
import kotlin.math.min

/** Checks the timeline (in half-hour slots) against the daily, weekly, split and interval rest rules as seen at [now]. */
fun RestHours.evaluate(t: Timeline, now: Int): Evaluation {
  val rest = t.restFlags()
  // With no slots nothing is breached, and the last flag is true as for any timeline under 7 days.
  if (rest.isEmpty()) return Evaluation(emptyList(), null, null, true)
  // prefix[k] = rest slots in [t.start, t.start + k): any window is O(1).
  val prefix = IntArray(rest.size + 1)
  for (i in rest.indices) prefix[i + 1] = prefix[i] + if (rest[i]) 1 else 0
  fun rest(from: Int, to: Int): Int = prefix[to - t.start] - prefix[from - t.start]

  val breaches = ArrayList<Breach>()

  // Daily: slide a 24h window (48 slots) needing 10h of rest. Runs of consecutive failing starts collapse into one breach.
  val daily = ArrayList<IntArray>() // [from, rest]
  if (rest.size >= 48) {
    for (from in t.start..t.end - 48) {
      val r = rest(from, from + 48)
      if (r < 20) daily += intArrayOf(from, r)
    }
  }
  var i = 0
  while (i < daily.size) {
    var last = i
    var minRest = daily[i][1]
    // For example, failing starts 100, 101 and 102 become one breach from 100 to 102; its last
    // window ends at 150, so it stays open while 150 > now.
    while (last + 1 < daily.size && daily[last + 1][0] == daily[last][0] + 1) {
      last++
      minRest = min(minRest, daily[last][1])
    }
    val from = daily[i][0]
    val end = daily[last][0] + 48
    // The rest reported is the worst window's, in hours, so 18 slots gives 9.0.
    breaches += Breach(Rule.daily, from, daily[last][0], minRest / 2.0, 10.0, end > now)
    i = last + 1
  }

  // Weekly: slide a 7-day window (336 slots) needing 77h of rest, collapsed the same way.
  val weekly = ArrayList<IntArray>()
  if (rest.size >= 336) {
    for (from in t.start..t.end - 336) {
      val r = rest(from, from + 336)
      if (r < 154) weekly += intArrayOf(from, r)
    }
  }
  i = 0
  while (i < weekly.size) {
    var last = i
    var minRest = weekly[i][1]
    while (last + 1 < weekly.size && weekly[last + 1][0] == weekly[last][0] + 1) {
      last++
      minRest = min(minRest, weekly[last][1])
    }
    val from = weekly[i][0]
    val end = weekly[last][0] + 336
    breaches += Breach(Rule.weekly, from, weekly[last][0], minRest / 2.0, 77.0, end > now)
    i = last + 1
  }

  // Split: a 24h window starting at a rest block or ending at one that has 10h of rest in total
  // must still hold one period of at least 6h and two periods reaching 10h together.
  val blocks = restBlocks(rest, t.start)
  val split = ArrayList<Breach>()
  for (block in blocks) {
    // The second anchor is the window that ends exactly where this block ends.
    for ((anchor, atBlockStart) in listOf(block.start to true, block.end - 48 to false)) {
      val windowFrom = anchor
      val windowEnd = windowFrom + 48
      if (windowFrom < t.start || windowEnd > t.end) continue
      if (rest(windowFrom, windowEnd) < 20) continue
      // A start-anchored window keeps the blocks starting in it, and an end-anchored one keeps
      // those ending in it. Both are clipped to the window below.
      val inside = blocks.filter { other ->
        if (atBlockStart) other.start in windowFrom until windowEnd else other.end in windowFrom + 1..windowEnd
      }
      val durations = inside.map { min(it.end, windowEnd) - max(it.start, windowFrom) }.sortedDescending()
      val main = durations.getOrElse(0) { 0 }
      val extra = durations.getOrElse(1) { 0 }
      // 12 slots is 6h and 20 slots is 10h.
      if (main >= 12 && main + extra >= 20) continue
      split += Breach(Rule.split, anchor, anchor, (main + extra) / 2.0, 10.0, windowEnd > now)
    }
  }
  // Several windows starting at the same slot are reported once.
  breaches += split.distinctBy { it.from }

  // Interval: no more than 14h (28 slots) between the end of one rest block and the start of the next.
  for (pair in blocks.zipWithNext()) {
    val gap = pair.second.start - pair.first.end
    if (gap > 28) breaches += Breach(
      Rule.interval, pair.first.end, pair.second.start, gap / 2.0, 14.0, pair.second.start > now,
    )
  }

  // Rest taken in the last 24h and the last 7 days up to now, when the timeline covers them.
  val recent48 = if (now - 48 >= t.start && now <= t.end) rest(now - 48, now) / 2.0 else null
  val recent168 = if (now - 336 >= t.start && now <= t.end) rest(now - 336, now) / 2.0 else null

  // The last flag is true while the timeline is shorter than 7 days, so weekly was never checked.
  return Evaluation(
    breaches.sortedByDescending { it.from },
    recent48,
    recent168,
    rest.size < 336,
  )
}

/** The first slot within the next 24h at which continued work breaks a rule, or null if none does. */
fun RestHours.deadline(t: Timeline, now: Int): Deadline? {
  if (now <= t.start) return null
  // Only rest before now counts. Working on never starts a new block, so restEnd stays fixed and
  // the interval only grows.
  val lastBlock = restBlocks(Timeline(t.work, t.start, now).restFlags(), t.start).lastOrNull()
  val restEnd = lastBlock?.end ?: t.start
  val work = HashSet(t.work)

  fun failing(at: Int): Rule? {
    // Any slot outside work counts as rest.
    if (at - 48 >= t.start && (at - 48 until at).count { it !in work } < 20) return Rule.daily
    if (at - 336 >= t.start && (at - 336 until at).count { it !in work } < 154) return Rule.weekly
    if (at - restEnd > 28) return Rule.interval
    return null
  }

  var lastOk: Int? = null
  // The range is inclusive, so at runs up to a full 24h after now.
  for (at in now..now + 48) {
    // Working on through every slot before the one checked.
    if (at > now) work += at - 1
    val rule = failing(at)
    if (rule != null) {
      // If now itself fails, the deadline is now and a full 10h rest is asked.
      return if (lastOk != null) Deadline(lastOk, rule, nextRest(t, now, lastOk))
      else Deadline(now, rule, 10.0)
    }
    lastOk = at
  }
  return null
}

/** Shortest rest (in hours) starting at [restAt] after working from [now] that leaves no daily or split breach up to [restAt]. */
fun RestHours.nextRest(t: Timeline, now: Int, restAt: Int): Double {
  val base = HashSet(t.work)
  for (hour in now until restAt) base += hour
  // This tries 1h to 20h in half-hour steps and returns 20.0 if none suffices.
  for (r in 2..40) {
    val hours = HashSet(base)
    // Work fills the 48h after restAt, so the rest lasts exactly r slots and windows starting at
    // restAt fit inside the timeline.
    val end = restAt + 96
    for (hour in restAt + r until end) hours += hour
    // Only windows that reach restAt can change with the rest, so older breaches are not counted.
    val failingDaily = evaluate(Timeline(hours, t.start, end), restAt)
      .breaches
      .any { (it.rule == Rule.daily || it.rule == Rule.split) && it.from <= restAt && it.to >= restAt - 47 }
    if (!failingDaily) return r / 2.0
  }
  return 20.0
}
