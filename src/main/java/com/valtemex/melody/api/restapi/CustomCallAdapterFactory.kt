/*
 * Gives Retrofit a CustomCallAdapter for every service method returning Call, passing along
 * Retrofit's callback executor.
 */
package com.valtemex.melody.api.restapi

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.Executor
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.Call as RetrofitCall

class CustomCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null lets Retrofit try other factories for return types that are not Call.
        if (getRawType(returnType) != RetrofitCall::class.java) {
            return null
        }
        check(returnType is ParameterizedType) {
            " must have generic type "
        }
        // For Call<User> this yields User, the type the converter must produce.
        val responseType: Type = getParameterUpperBound(0, returnType)
        val executor: Executor? = retrofit.callbackExecutor()
        return CustomCallAdapter<Any>(responseType, executor)
    }
}
