/*
 * Exercises ClassTypeAdapterFactory, which hands one adapter for a base class to every type in its
 * hierarchy: what the adapter reads is checked against the requested type, writing passes straight
 * through, and unrelated types get null so Gson uses its own adapters.
 */
package json.adapter

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ClassTypeAdapterFactoryTest {
    open class Shape(val name: String)
    class Circle(name: String) : Shape(name)
    class Square(name: String) : Shape(name)

    // Reads "circle:x" or "square:x" into the matching subtype.
    private val shapes = object : TypeAdapter<Shape>() {
        override fun write(out: JsonWriter, value: Shape?) {
            out.value(value?.let { "${if (it is Circle) "circle" else "square"}:${it.name}" })
        }

        override fun read(reader: JsonReader): Shape {
            // Only the first two parts are used, so "circle:a:b" reads as a Circle named a; text
            // with no colon throws.
            val (kind, name) = reader.nextString().split(":")
            // Any other kind, even a misspelled one, falls back to Square.
            return if (kind == "circle") Circle(name) else Square(name)
        }
    }

    private val gson = GsonBuilder()
        .registerTypeAdapterFactory(ClassTypeAdapterFactory(Shape::class.java, shapes))
        .create()

    @Test
    fun readsSubtypesAndRejectsOthers() {
        assertEquals("a", gson.fromJson("\"circle:a\"", Circle::class.java).name)
        assertEquals("b", gson.fromJson("\"square:b\"", Shape::class.java).name)
        // Asking for a Circle while the adapter builds a Square must fail rather than return the
        // wrong type.
        val error = assertThrows(JsonSyntaxException::class.java) { gson.fromJson("\"square:c\"", Circle::class.java) }
        assertEquals("Expected a ${Circle::class.java.name} but was ${Square::class.java.name}", error.message)
        assertEquals("\"circle:d\"", gson.toJson(Circle("d")))
        // Types outside the hierarchy are left to Gson's own adapters.
        assertEquals(listOf("x"), gson.fromJson("[\"x\"]", List::class.java))
        assertNull(ClassTypeAdapterFactory(Shape::class.java, shapes).create(gson, com.google.gson.reflect.TypeToken.get(String::class.java)))
    }
}
