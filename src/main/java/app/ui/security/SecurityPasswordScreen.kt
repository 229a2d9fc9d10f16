/*
 * Lets the user change their password. On first composition it asks the view model for the
 * two-factor status, and it shows a code field only when that status reports enabled. The button
 * sends the current password, the new password and the code to vm.change_password. On success it
 * shows a fixed toast and leaves through onBack; on failure it shows the returned message. The
 * field states are read by both the text fields and the button's enabled rule, so any edit
 * recomposes the whole card.
 */
package app.ui.security

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.ui.common.KPayScaffold
import app.ui.components.KPayCard
import ir.kpay.link.App
import ir.kpay.link.data.TwoFactorStatus

@Composable
fun SecurityPasswordScreen(
    app: App,
    vm: AppViewModel,
    onBack: () -> Unit
) {
    val context: Context = LocalContext.current
    // rememberSaveable keeps typed text across activity recreation such as rotation.
    // twoFactorStatus and loadedState use plain remember, so they reset on recreation and the
    // status is requested again.
    val currentPassword = rememberSaveable { mutableStateOf("") }
    val newPassword = rememberSaveable { mutableStateOf("") }
    val twoFactorCode = rememberSaveable { mutableStateOf("") }
    val twoFactorStatus = remember { mutableStateOf<TwoFactorStatus?>(null) }
    val loadedState = remember { mutableStateOf(false) }

    // The flag is set before the request is made. A recomposition that happens while the callback
    // is still pending then finds it true and does not send a second status request.
    if (!loadedState.value) {
        loadedState.value = true
        // The callback's String argument is ignored. A null status leaves the code field hidden,
        // because the check below compares against true.
        vm.get_two_factor_status { _: String, status: TwoFactorStatus? ->
            twoFactorStatus.value = status
        }
    }

    KPayScaffold(title = "تغییر رمز عبور") { padding ->
        androidx.compose.foundation.lazy.LazyColumn(contentPadding = padding, modifier = Modifier.padding(16.dp)) {
            item {
                KPayCard {
                    Text("تغییر رمز عبور", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))
                    // PasswordVisualTransformation only masks what is shown; currentPassword still
                    // holds the plain text.
                    OutlinedTextField(
                        value = currentPassword.value,
                        onValueChange = { currentPassword.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("رمز عبور فعلی") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true
                    )
                    Spacer(Modifier.height(6.dp))
                    OutlinedTextField(
                        value = newPassword.value,
                        onValueChange = { newPassword.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("رمز عبور جدید") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true
                    )
                    // The code field is only shown while two-factor authentication is enabled
                    if (twoFactorStatus.value?.enabled == true) {
                        Spacer(Modifier.height(6.dp))
                        // KeyboardType.Number only picks the soft keyboard. Pasted or hardware
                        // input can still put non-digits into twoFactorCode.
                        OutlinedTextField(
                            value = twoFactorCode.value,
                            onValueChange = { twoFactorCode.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("کد تأیید دو مرحله ای") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    // twoFactorCode is always passed, even when the field is hidden. In that case
                    // it is whatever the state last held, usually an empty string.
                    Button(
                        onClick = {
                            vm.change_password(
                                currentPassword.value,
                                newPassword.value,
                                twoFactorCode.value
                            ) { message, ok ->
                                if (ok) {
                                    // context was captured from LocalContext during composition.
                                    // onBack runs only after the toast is shown.
                                    android.widget.Toast.makeText(context, "رمز عبور تغییر یافت و تمام دستگاه ها خارج شدند", android.widget.Toast.LENGTH_SHORT).show()
                                    onBack()
                                } else {
                                    android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        enabled = currentPassword.value.isNotEmpty() && newPassword.value.length >= 8
                    ) {
                        Text("تغییر رمز عبور")
                    }
                }
            }
        }
    }
}
