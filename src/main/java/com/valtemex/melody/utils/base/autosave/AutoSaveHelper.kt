/*
 * Copies fields marked with AutoSave between an object and an Android Bundle by reflection, with
 * each field's name as its Bundle key. autoSave and autoRestore walk the target's class and its
 * superclasses, and for each class the internal methods handle only the fields that class
 * declares. A field either goes through a type-matched Bundle putter and getter (saveInternal,
 * restoreInternal) or, when transformToJson is set, becomes a JSON String made with the shared
 * Gson instance. For the keys to line up, save and restore must use the same bundle and the same
 * layer count.
 */
package com.valtemex.melody.utils.base.autosave

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import com.google.gson.Gson
import java.io.Serializable
import java.lang.reflect.Field
import java.lang.reflect.Type

class AutoSaveHelper {

    private val TAG = AutoSaveHelper::class.java.simpleName

    /**
     * One Gson instance serves the JSON branches of both save and restore, and getGson hands it
     * out.
     */
    private val gson = Gson()

    /**
     * Uses declaredFields, so inherited fields are left to later passes up the class chain. A
     * Throwable from one field is logged and the loop moves on to the next field.
     */
    private fun autoRestoreInternal(target:Any,clz:Class<*>,bundle: Bundle){
        val declaredFields = clz.declaredFields
        for(field in declaredFields){
            field.isAccessible = true
            field.getAnnotation(AutoSave::class.java)?.run {
                var value:Any? = null
                try {
                    Log.i(TAG, "autoRestore: restore field :${field.name} , type:${field.genericType}" )
                    // Non-JSON fields are matched by their raw class. JSON fields use the generic
                    // type, so a List<Item> keeps its element type.
                    if (!field.getAnnotation(AutoSave::class.java).transformToJson){
                        val type = field.type
                        value = restoreInternal(type,field,target,bundle)
                    }else{
                        // Reads the String written by the JSON branch of autoSaveInternal, with
                        // field.genericType as the Gson target type.
                        val json = bundle.getString(field.name,"")
                        val obj = gson.fromJson<Any>(json, field.genericType)
                        field.set(target,obj)
                        value = obj
                    }
                    Log.i(TAG, "autoRestore:restore field ${field.name} success,value = $value" )
                }catch (t:Throwable){
                    Log.i(TAG, "autoRestore:restore field ${field.name} fail")
                    t.printStackTrace()
                }
            }
        }
    }

    /**
     * Mirrors autoRestoreInternal: it covers the same fields and writes them under the same keys.
     */
    private fun autoSaveInternal(target:Any,clz:Class<*>,bundle: Bundle){
        val declaredFields = clz.declaredFields
        for(field in declaredFields){
            field.isAccessible = true
            field.getAnnotation(AutoSave::class.java)?.run {
                try {
                    Log.i(TAG, "autoSave: saving :${field.name} , type:${field.genericType}" )
                    if (!field.getAnnotation(AutoSave::class.java).transformToJson){
                        saveInternal(field.name,field.genericType,field.get(target),bundle)
                    }else{
                        // This works for any type Gson can serialize, including types that none of
                        // saveInternal's branches matches.
                        val json = gson.toJson(field.get(target))
                        saveInternal(field.name,String::class.java,json,bundle)
                    }
                    Log.i(TAG, "autoSave: save field ${field.name} success")
                }catch (t:Throwable){
                    Log.i(TAG, "autoSave: save field ${field.name} fail")
                    t.printStackTrace()
                }
            }
        }
    }

    /**
     * Picks the getter by exact class equality with the field's declared type. A nullable Int?
     * field has the boxed class and so matches no branch, and a field declared as ArrayList
     * doesn't match the Serializable branch either. An unmatched type leaves value null.
     */
    private fun restoreInternal(type: Type, field: Field, target: Any?, bundle: Bundle) : Any? {
        if (target == null) return null
        var value:Any? = null
        when(type){
            Int::class.java -> {
                // For a missing key, getters with defaults return the default: an absent Int key
                // gives 0 and still overwrites the field. getSerializable and getParcelable give
                // null and leave the field as it is.
                value = bundle.getInt(field.name,0)
            }
            String::class.java -> {
                value = bundle.getString(field.name,"")
            }
            Long::class.java -> {
                value = bundle.getLong(field.name,0)
            }
            Boolean::class.java ->{
                value = bundle.getBoolean(field.name)
            }
            Byte::class.java ->{
                value = bundle.getByte(field.name, 0)
            }
            Float::class.java ->{
                value = bundle.getFloat(field.name,0f)
            }
            Double::class.java ->{
                value = bundle.getDouble(field.name)
            }
            Short::class.java -> {
                value = bundle.getShort(field.name)
            }
            Serializable::class.java ->{
                value = bundle.getSerializable(field.name)
            }
            Parcelable::class.java ->{
                val p = bundle.getParcelable<Parcelable>(field.name)
                if (p is Parcelable){
                    value = p
                }
            }
        }
        // Only runs when a branch produced a value; otherwise the field keeps its current value.
        if (value != null) field.set(target,value)
        return value
    }

    /**
     * Writes nothing when the value is null, when the runtime value fails the cast, or when no
     * branch matches the type, so restore later finds the key missing.
     */
    private fun saveInternal(name:String,type: Type, value: Any?, bundle: Bundle){
        if (value == null) return
        when(type){
            Int::class.java -> {
                bundle.putInt(name,value as? Int ?: return)
            }
            String::class.java -> {
                bundle.putString(name,value as? String ?: return)
            }
            Long::class.java -> {
                bundle.putLong(name,value as? Long ?: return)
            }
            Boolean::class.java ->{
                bundle.putBoolean(name, value as? Boolean ?: return)
            }
            Byte::class.java ->{
                bundle.putByte(name, value as? Byte ?: return)
            }
            Float::class.java ->{
                bundle.putFloat(name, value as? Float ?: return)
            }
            Double::class.java ->{
                bundle.putDouble(name, value as? Double ?: return)
            }
            Short::class.java -> {
                bundle.putShort(name, value as? Short ?: return)
            }
            Serializable::class.java ->{
                bundle.putSerializable(name, value as? Serializable ?: return)
            }
            Parcelable::class.java ->{
                bundle.putParcelable(name, value as? Parcelable ?: return)
            }
        }
    }

    /**
     * With the default layer of 3 and C extends B extends A, the fields of C, B and A are
     * restored. When superclass is null the loop continues without moving, so cur is visited
     * again.
     */
    fun autoRestore(target:Any,bundle: Bundle,layer:Int = 3){
        // restore annotated fields of the class and up to (layer - 1) superclasses
        Log.i(TAG, "autoRestore start: ${target.javaClass}")
        var cur = target.javaClass
        for (i in 0 until layer){
            autoRestoreInternal(target,cur,bundle)
            val superClz = cur.superclass ?: continue
            Log.i(TAG, "autoRestore superclass: ${superClz.javaClass}")
            cur = superClz
        }
    }

    /**
     * Superclass fields are written after the subclass's, so a superclass field with the same name
     * overwrites the subclass's key.
     */
    fun autoSave(target:Any,bundle: Bundle,layer:Int = 3){
        // save annotated fields of the class and up to (layer - 1) superclasses
        Log.i(TAG, "autoSave start: ${target.javaClass}")
        var cur = target.javaClass
        for (i in 0 until layer){
            autoSaveInternal(target,cur,bundle)
            val superClz = cur.superclass ?: continue
            Log.i(TAG, "autoSave superclass: ${superClz.javaClass}")
            cur = superClz
        }

    }

    fun getGson():Gson{
        return gson;
    }

    fun getTAG() : String{
        return TAG;
    }
}
