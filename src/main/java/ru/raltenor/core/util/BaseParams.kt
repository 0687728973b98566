/*
 * Copies an object's public, non-static, non-final fields to and from an Android Bundle by
 * reflection, so subclasses only declare fields. toBundle and fromBundle build the same key for
 * each field from its declaring class and name. Both pick a branch by the field's declared type:
 * primitives, String and Parcelable go into the bundle directly, and other object values are
 * stored as Gson JSON plus a second key holding the runtime class name. fromBundle reads that
 * class name back to choose the Gson target, so both methods must keep the same key scheme and
 * branch order.
 */
package ru.raltenor.core.util

import android.os.Bundle
import android.os.Parcelable
import com.google.gson.Gson
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Base class for parameters that are written to and read from a [Bundle].
 */
open class BaseParams {

    companion object {
        @JvmField
        val STRING_CLASS = String::class.java
        @JvmField
        val PARCELABLE_CLASS = Parcelable::class.java as Class<Parcelable>
        @JvmField
        val OBJECT_CLASS = Any::class.java as Class<Any>

        /**
         * Only fields that are neither static nor final are stored
         */
        fun isSerializableField(it: Field): Boolean {
            // A field with either modifier is skipped, e.g. PUBLIC|STATIC or PUBLIC|FINAL is left
            // out; only mutable instance fields pass.
            val flags = Modifier.STATIC or Modifier.FINAL
            return (it.modifiers and flags) == 0
        }
    }
    /**
     * One Gson instance per object, used for the JSON branch in both directions and for toString.
     */
    val gson = Gson()

    /**
     * Key under which the class name of a serialized value is stored
     */
    private fun typeKey(key: String) = "$key.type"

    /**
     * Initializes all public fields from the bundle
     */
    fun fromBundle(bundle: Bundle) {
        // Reads the public fields of the runtime subclass, including those it inherits.
        val fields = this.javaClass.fields
        try {
            fields
                    .filter { isSerializableField(it) }
                    .forEach {
                val type = it.type
                // The key is qualified by the declaring class, so equally named fields in
                // different classes get different keys, e.g. "ru.raltenor.Foo.id".
                val key = "${it.declaringClass?.canonicalName}.${it.name}"
                // A missing key gives null and the field keeps its current value, which mirrors
                // toBundle skipping null fields.
                val value = bundle[key]

                if (value != null)
                    when {
                        // Int::class.java is the primitive int class, so both tests match only int
                        // fields; a nullable Int field (java.lang.Integer) falls through to the
                        // Gson branch, in toBundle as well, so the two stay symmetric. Field.set
                        // unboxes the bundle value.
                        Int::class.java.isAssignableFrom(type) || Int::class.javaPrimitiveType!!.isAssignableFrom(type)
                        -> it.set(this, value)

                        Long::class.java.isAssignableFrom(type) || Long::class.javaPrimitiveType!!.isAssignableFrom(type)
                        -> it.set(this, value)

                        Double::class.java.isAssignableFrom(type) || Double::class.javaPrimitiveType!!.isAssignableFrom(type)
                        -> it.set(this, value)

                        Float::class.java.isAssignableFrom(type) || Float::class.javaPrimitiveType!!.isAssignableFrom(type)
                        -> it.set(this, value)

                        Boolean::class.java.isAssignableFrom(type) || Boolean::class.javaPrimitiveType!!.isAssignableFrom(type)
                        -> it.set(this, value)

                        STRING_CLASS.isAssignableFrom(type)
                        -> it.set(this, value)

                        PARCELABLE_CLASS.isAssignableFrom(type)
                        -> it.set(this, value)

                        // Every remaining reference type, arrays included, is assignable to
                        // Object, so this branch must stay after the specific ones; only unlisted
                        // primitives such as byte, short or char reach else.
                        OBJECT_CLASS.isAssignableFrom(type)
                        -> {
                            // Interfaces are parsed with the field's generic type, so e.g.
                            // List<Foo> keeps Foo, and the stored class name is ignored.
                            if (type.isInterface) {
                                it.set(this, gson.fromJson<Any>(value as String?, it.genericType))
                            } else {
                                try {
                                    // Restores the runtime class recorded by toBundle, so a field
                                    // declared as a base type that held a subclass comes back as
                                    // that subclass.
                                    val deserializeType = bundle[typeKey(key)] as String
                                    it.set(this, gson.fromJson(value as String?, Class.forName(deserializeType)))

                                } catch (e: ClassNotFoundException) {
                                    // Only ClassNotFoundException falls back to the declared type;
                                    // other failures reach the outer catch.
                                    it.set(this, gson.fromJson(value as String?, type))
                                }
                            }
                        }
                        else
                        -> throw RuntimeException(
                                "Unsupported type to serialization: ${type.canonicalName}")
                    }
            }
        } catch (e: Exception) {
            // Reflection and cast errors, including the unsupported-type exception, are rethrown
            // wrapped in RuntimeException.
            throw RuntimeException(e)
        }
    }

    /**
     * Initializes a bundle with all public fields as keys and these values as values for these keys.
     * There is along the type of object fields. If the field type value is not base type for intent
     * extras, it serializing by [Gson].
     */
    fun toBundle(): Bundle {
        val bundle = Bundle()
        val fields = this.javaClass.fields
        try {
            fields
                    .filter { isSerializableField(it) }
                    .forEach { field ->
                        val type = field.type
                        val key = "${field.declaringClass?.canonicalName}.${field.name}"
                        val value = field.get(this)

                        if (value != null)
                            when {
                                Int::class.java.isAssignableFrom(type) || Int::class.javaPrimitiveType!!.isAssignableFrom(type)
                                -> bundle.putInt(key, value as Int)

                                Long::class.java.isAssignableFrom(type) || Long::class.javaPrimitiveType!!.isAssignableFrom(type)
                                -> bundle.putLong(key, value as Long)

                                Double::class.java.isAssignableFrom(type) || Double::class.javaPrimitiveType!!.isAssignableFrom(type)
                                -> bundle.putDouble(key, value as Double)

                                Float::class.java.isAssignableFrom(type) || Float::class.javaPrimitiveType!!.isAssignableFrom(type)
                                -> bundle.putFloat(key, value as Float)

                                Boolean::class.java.isAssignableFrom(type) || Boolean::class.javaPrimitiveType!!.isAssignableFrom(type)
                                -> bundle.putBoolean(key, value as Boolean)

                                STRING_CLASS.isAssignableFrom(type)
                                -> bundle.putString(key, value as String)

                                PARCELABLE_CLASS.isAssignableFrom(type)
                                -> bundle.putParcelable(key, value as Parcelable)

                                OBJECT_CLASS.isAssignableFrom(type)
                                -> {
                                    bundle.putString(key, gson.toJson(value))
                                    // Stored under the field key plus ".type", e.g.
                                    // "ru.raltenor.Foo.user.type"; fromBundle reads it back for
                                    // non-interface fields.
                                    bundle.putString(typeKey(key), value.javaClass.name)
                                }

                                else
                                -> throw RuntimeException(
                                        "Unsupported type to serialization: ${type.canonicalName}")
                            }
                    }
            return bundle
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    override fun toString() = gson.toJson(this)
}
