package com.velrator.app.data.remote

import java.io.IOException

/** A refusal or failure of the backend, carried as one of the error codes the UI maps to text. */
class RemoteException(val code: String, message: String? = null) : IOException(message ?: code)
