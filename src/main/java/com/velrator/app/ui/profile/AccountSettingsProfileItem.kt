package com.velrator.app.ui.profile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.velrator.app.R

/**
 * Lazy list item that renders the profile section. Its captured name state, profile flags, avatar
 * launcher and callbacks are only passed on to AccountSettingsProfileContent.
 */
internal class AccountSettingsProfileItem(
    private val name: MutableState<String>,
    private val email: String,
    private val profileError: String?,
    private val profileSaving: Boolean,
    private val avatarUploading: Boolean,
    private val onSaveProfile: (String) -> Unit,
    private val pickAvatarLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val avatarUrl: String?,
) :
    Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // The item scope p1 is never read. Only the composer's change flags decide whether to
        // skip.
        if ((p3 and 0x11) == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                132998102,
                p3,
                -1,
                "com.velrator.app.ui.profile.AccountSettingsScreen.<anonymous>.<anonymous>.<anonymous> (AccountSettingsScreen.kt:116)",
            )
        }
        // rememberComposableLambda keeps one lambda instance under this key and updates it with
        // the block built here. The section then sees the latest captured values without getting a
        // new lambda identity on every recomposition.
        AccountFormSection(
            title = stringResource(R.string.settings_account_profile_section, p2, 0),
            content = rememberComposableLambda(
                850196472,
                true,
                AccountSettingsProfileContent(
                    name,
                    email,
                    profileError,
                    profileSaving,
                    avatarUploading,
                    onSaveProfile,
                    pickAvatarLauncher,
                    avatarUrl,
                ),
                p2,
                0x36,
            ),
            composer = p2,
            changed = 0x30,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
