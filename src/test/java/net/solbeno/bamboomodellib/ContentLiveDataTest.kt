/*
 * Observes ContentLiveData for the nature board and checks what it emits. The first test uses the
 * board the database reads by default; the second uses a board from a JSON file named through
 * FirebaseDatabase.FILE_PROPERTY.
 */
package net.solbeno.bamboomodellib

import android.arch.lifecycle.Observer
import com.google.firebase.database.FirebaseDatabase
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentLiveDataTest {

    /**
     * Clearing the property after each test keeps a temporary board from leaking into the next
     * test, whichever order JUnit runs them in.
     */
    @After
    fun useSampleBoard() {
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY)
    }

    private fun observeBoard(): List<Content?> {
        val emitted = mutableListOf<Content?>()
        ContentLiveData("nature").observeForever(Observer { emitted.add(it) })
        // This returns as soon as the first value arrives, so a caller's single checks that
        // exactly one value had been emitted by the time the wait ended.
        awaitCondition { emitted.isNotEmpty() }
        return emitted
    }

    @Test
    fun emitsTheBoardFromTheDatabaseFile() {
        val content = observeBoard().single()!!

        assertTrue(content.isValid())
        assertEquals(8, content.items.size)
        val first = content.items[0]
        assertEquals("nature-001", first.id)
        assertEquals("Forest", first.title)
        assertEquals("Solbeno", first.author)
        assertTrue(first.downloadurl.endsWith("sample_wallpaper_forest"))
        // Items shipped with the app carry the same value in bundledresource and downloadurl; the
        // third item has none.
        assertEquals(first.downloadurl, first.bundledresource)
        assertNull(content.items[2].bundledresource)
        assertTrue(content.infoMessage.isNotBlank())
        assertTrue(content.tosMessage.isNotBlank())
    }

    @Test
    fun boardWithoutItemsIsNotValid() {
        val file = File.createTempFile("board", ".json")
        // The board has both messages but no items key, so it is still emitted, yet isValid is
        // false.
        file.writeText("""{"nature": {"infoMessage": "info", "tosMessage": "terms"}}""")
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.path)

        assertFalse(observeBoard().single()!!.isValid())
    }
}
