/*
 * Pins the pure domain rules with small hand-built fixtures: cycle listen fraction, the
 * fully-listened check, the cycle resume point and the audiobook start position, then filtering
 * and sorting of books and cycles. The helpers derive ids from book id and track number, so p("a",
 * 2, pos) is progress on track a2 and t("a", 2, d) is that track with duration d.
 */
package com.velrator.app.domain

import com.velrator.app.domain.library.LibraryContentFilter.DOWNLOADED
import com.velrator.app.domain.library.LibraryFilterState as F
import com.velrator.app.domain.library.LibrarySortOrder.*
import com.velrator.app.domain.library.*
import com.velrator.app.domain.model.*
import com.velrator.app.domain.progress.*
import org.junit.Assert.*
import org.junit.Test

// Rules of the library filter/sort, cycle listened, cycle resume and playback start.
class DomainRulesTest {
    /**
     * The slug is set equal to the id.
     */
    private fun bk(id: String, title: String = id, author: String? = null, type: ContentType = ContentType.AUDIOBOOK) = Book(id, id, title, author, type)
    private fun t(b: String, n: Int, d: Long?) = Track("$b$n", b, "T", n, d)
    private fun p(b: String, n: Int, pos: Long) = AudiobookProgress(b, "$b$n", pos, 1)

    @Test
    fun cycleProgressAndStart() {
        val c = Cycle("c", "C", listOf(bk("a"), bk("b")), listOf("a", "b"))
        // Book a's tracks are listed out of order; total duration is 1000 + 3000 + 2000 + 2000 =
        // 8000 ms.
        val tr = mapOf("a" to listOf(t("a", 2, 3000), t("a", 1, 1000)), "b" to listOf(t("b", 1, 2000), t("b", 2, 2000)))
        fun frac(pr: Map<String, AudiobookProgress>) = resolveCycleListenFraction(c, tr, pr)
        fun resume(pr: Map<String, AudiobookProgress>) = resolveCycleContinueState(c, tr, pr)?.let { it.trackId to it.positionMs }
        assertEquals(0f, frac(emptyMap()))
        assertNull(resume(emptyMap()))
        // a at the end of its last track, b 500 ms into track 2
        val half = mapOf("a" to p("a", 2, 3000), "b" to p("b", 2, 500))
        // a at 3000 ms of a2 counts all 4000 ms of a; b at 500 ms of b2 adds b1's 2000 plus 500;
        // (4000 + 2500) / 8000.
        assertEquals(6500f / 8000, frac(half)!!, 1e-4f)
        assertFalse(isCycleFullyListened(c, tr, half))
        assertEquals("b2" to 500L, resume(half))
        // a finished at the end of a1 (1000 of 1000 ms) resumes at the start of a2.
        assertEquals("a2" to 0L, resume(mapOf("a" to p("a", 1, 1000))))
        val done = mapOf("a" to p("a", 2, 3000), "b" to p("b", 2, 2000))
        assertEquals(1f, frac(done))
        assertTrue(isCycleFullyListened(c, tr, done))
        assertNull(resume(done))
        // With tracks known only for a, finishing a is enough; with no tracks known at all the
        // cycle is never fully listened.
        assertTrue(isCycleFullyListened(c, mapOf("a" to tr["a"]!!), done))
        assertFalse(isCycleFullyListened(c, emptyMap(), done))
        // A track of unknown duration makes the fraction null.
        assertNull(resolveCycleListenFraction(c, mapOf("a" to listOf(t("a", 1, null))), emptyMap()))

        fun start(n: Int, pos: Long) = resolveAudiobookPlaybackStartMs(p("a", n, pos), t("a", 2, 3000))
        // Progress on the given track starts at its position unless that is the track's end: 1200
        // gives 1200, 3000 of 3000 gives 0, and progress on a1 gives 0.
        assertEquals(listOf(1200L, 0L, 0L), listOf(start(2, 1200), start(2, 3000), start(1, 1200)))
    }

    @Test
    fun libraryFilterAndSort() {
        val x = bk("x", "Zeta", "Ann")
        val y = bk("y", "alpha", "bob")
        val m = bk("m", "Music", null, ContentType.MUSIC)
        fun ids(f: F, played: Map<String, Long> = emptyMap()) = filterAndSortBooks(listOf(x, y, m), setOf("m"), f, played).joinToString("") { it.id }
        // The default filter yields only the audiobooks, y first as the only one with a play time;
        // DOWNLOADED yields m, the one downloaded id; queries are trimmed, ignore case and match
        // author ("  BOB " gives y) or title ("zet" gives x); TITLE puts alpha before Zeta, AUTHOR
        // Ann before bob.
        assertEquals(
            listOf("yx", "m", "y", "x", "yx", "xy"),
            listOf(ids(F(), mapOf("y" to 9)), ids(F(contentFilter = DOWNLOADED)), ids(F(query = "  BOB ")), ids(F(query = "zet")),
                ids(F(sortOrder = TITLE)), ids(F(sortOrder = AUTHOR))),
        )
        val c1 = Cycle("1", "Beta", listOf(x), listOf("x"))
        val c2 = Cycle("2", "alpha", listOf(y, m), listOf("y", "m"))
        fun cids(f: F, played: Map<String, Long> = emptyMap()) = filterCycles(listOf(c1, c2), setOf("m"), f, played).joinToString("") { it.id }
        // By default cycle 2 comes first, its latest play time being 10 against cycle 1's 5; TITLE
        // puts alpha before Beta; AUTHOR puts Ann's cycle first; DOWNLOADED keeps only the cycle
        // holding m; queries match a book author ("ann") or the cycle title ("bet").
        assertEquals(
            listOf("21", "21", "12", "2", "1", "1"),
            listOf(cids(F(), mapOf("x" to 5, "y" to 1, "m" to 10)), cids(F(sortOrder = TITLE)), cids(F(sortOrder = AUTHOR)),
                cids(F(contentFilter = DOWNLOADED)), cids(F(query = "ann")), cids(F(query = "bet"))),
        )
    }
}
