package com.valtemex.melody.utils.db

import android.app.Application
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonDatabaseTest {
    private val db = CommonDatabase.getDatabase(RuntimeEnvironment.getApplication(), 1L)

    @After
    fun close() {
        db.close()
        CommonDatabase.clear()
    }

    @Test
    fun columnPlayProgressIsStoredAndUpdated() = runBlocking {
        val dao = db.columnPlayDao()
        assertNull(dao.find(7L))
        dao.insert(7L, 1500L)
        dao.update(7L, 3000L)
        assertEquals(3000L, dao.find(7L))
    }

    @Test
    fun recentTagsComeNewestFirstAndSameNameIsDeleted() = runBlocking(Dispatchers.IO) {
        val dao = db.recentTagDao()
        dao.insert(RecentTagBean(null, "旅行", 1L))
        dao.insert(RecentTagBean(null, "读书", 2L))
        dao.insert(RecentTagBean(null, "旅行", 3L))
        assertEquals(listOf("旅行", "读书", "旅行"), dao.getAllQuery().map { it.name })
        dao.deleteSameName("旅行")
        assertEquals(listOf("读书"), dao.getAllQuery().map { it.name })
    }
}
