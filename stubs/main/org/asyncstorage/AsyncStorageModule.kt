// Stand-in for the async-storage React Native module.
package org.asyncstorage

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class AsyncStorageModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    override fun getName() = "RNAsyncStorage"
}
