/*
 * Opens the password-change screen, giving it the App, an AppViewModel and finish so the screen
 * can close the activity.
 */
package ir.kpay.link

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import app.ui.security.AppViewModel
import app.ui.security.SecurityPasswordScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory supplies the Application that the view model's constructor needs.
        val vm = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[AppViewModel::class.java]
        setContent { SecurityPasswordScreen(application as App, vm, ::finish) }
    }
}
