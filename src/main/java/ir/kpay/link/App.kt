/*
 * Application class; MainActivity casts application to it for the password screen.
 */
package ir.kpay.link

import android.app.Application

class App : Application()
