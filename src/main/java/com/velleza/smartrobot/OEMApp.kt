package com.velleza.smartrobot

import android.app.Application

class OEMApp {
    /**
     * Companion object lets callers invoke this without creating an OEMApp instance.
     */
    companion object {
        fun onApplicationCreate(app: Application) {
            // This build does no OEM-specific setup
        }
    }
}
