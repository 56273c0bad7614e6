/*
 * Handles taps on the profile settings screen, and the variant given at construction binds each
 * instance to one action. Variant 0 goes back, 1 signs out, and 2 and 3 both open the image
 * picker. Any other value saves: it sends the name and bio update and, if the activity holds a
 * selectedImageUri, scales and uploads that picture, then goes back. The save path reads the
 * activity's views and fields directly. It starts both network calls on the io scheduler without
 * waiting for their results.
 */
package app.callbacks;

import timber.log.Timber;
import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.telvodor.android.Api;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.activities.ProfileSettingsActivity;
import com.telvodor.android.model.network.UpdateUserProfileRequest;
import com.telvodor.android.services.AnalyticsEvent;

import app.feed2.Tracker;
import kotlin.io.CloseableKt;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;

public final class ProfileSettingsClickHandler implements View.OnClickListener {
    public final int variant;
    public final ProfileSettingsActivity activity;

    public ProfileSettingsClickHandler(ProfileSettingsActivity profileSettingsActivity, int variant) {
        this.variant = variant;
        this.activity = profileSettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int variant = this.variant;
        // The nested checks map 1 to sign-out, 2 and 3 to the picker, any remaining non-zero value
        // to save, and 0 to the final fallthrough.
        if (variant != 0) {
            if (variant == 1) {
                ProfileSettingsActivity profileSettingsActivity = this.activity;
                Intrinsics.checkNotNullParameter(profileSettingsActivity, "this$0");
                // Clickable doubles as a guard: the first tap clears it, so a second tap before
                // finish() reaches the outer return and does nothing.
                if (((CardView) profileSettingsActivity.findViewById(R.id.profile_settings_sign_out)).isClickable()) {
                    ((CardView) profileSettingsActivity.findViewById(R.id.profile_settings_sign_out)).setClickable(false);
                    ((TextView) profileSettingsActivity.findViewById(R.id.profile_settings_sign_out_text)).setVisibility(8);
                    ((ProgressBar) profileSettingsActivity.findViewById(R.id.profile_settings_sign_out_progress_bar)).setVisibility(0);
                    // The sign-out is tracked and logged first; logout runs and the activity
                    // finishes only after that.
                    Tracker.INSTANCE.trackLocation(AnalyticsEvent.Logoff, "Manual");
                    Timber.i("Account invalidated");
                    TelvodorApplication.logout(profileSettingsActivity, Boolean.TRUE);
                    profileSettingsActivity.finish();
                    return;
                }
                return;
            } else if (variant == 2) {
                ProfileSettingsActivity profileSettingsActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(profileSettingsActivity2, "this$0");
                profileSettingsActivity2.openImagePicker();
                return;
            } else if (variant != 3) {
                ProfileSettingsActivity profileSettingsActivity3 = this.activity;
                Intrinsics.checkNotNullParameter(profileSettingsActivity3, "this$0");
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(profileSettingsActivity3);
                Intrinsics.checkNotNull(sharedPreferences);
                // If either the isRestricted or the isManaged preference is true, nothing is sent
                // and the screen just goes back; both count as false when unset.
                if (sharedPreferences.getBoolean("isRestricted", false)) {
                    profileSettingsActivity3.onBackPressed();
                    return;
                }
                SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(profileSettingsActivity3);
                Intrinsics.checkNotNull(sharedPreferences2);
                if (sharedPreferences2.getBoolean("isManaged", false)) {
                    profileSettingsActivity3.onBackPressed();
                    return;
                }
                Tracker.INSTANCE.track(AnalyticsEvent.ProfileSettingsUpdated, null);
                // First and last names pass through flattenAndTrim, while the bio is sent exactly
                // as typed.
                String flattenAndTrim = profileSettingsActivity3.flattenAndTrim(((EditText) profileSettingsActivity3.findViewById(R.id.profile_settings_first_name)).getText().toString());
                String flattenAndTrim2 = profileSettingsActivity3.flattenAndTrim(((EditText) profileSettingsActivity3.findViewById(R.id.profile_settings_last_name)).getText().toString());
                String obj2 = ((EditText) profileSettingsActivity3.findViewById(R.id.profile_settings_bio)).getText().toString();
                Intrinsics.checkNotNullParameter(flattenAndTrim2, "lastName");
                UpdateUserProfileRequest updateUserProfileRequest = new UpdateUserProfileRequest();
                updateUserProfileRequest.setFirstName(flattenAndTrim);
                updateUserProfileRequest.setLastName(flattenAndTrim2);
                updateUserProfileRequest.setBio(obj2);
                // The profile update runs on io, CallbackDispatcher4 receives the same three
                // strings for the success case, and errors go to userUpdateErrorHandler.
                Api.createApiService().updateUserProfile(updateUserProfileRequest).subscribeOn(Schedulers.io()).subscribe(new CallbackDispatcher4(flattenAndTrim, flattenAndTrim2, obj2), CallbackDispatcher3.userUpdateErrorHandler);
                Uri uri = profileSettingsActivity3.selectedImageUri;
                if (uri != null) {
                    try {
                        Bitmap bitmap;
                        // Below API level 28 the MediaStore decoder is used; from 28 on,
                        // ImageDecoder decodes the URI.
                        if (Build.VERSION.SDK_INT < 28) {
                            bitmap = MediaStore.Images.Media.getBitmap(profileSettingsActivity3.getContentResolver(), uri);
                        } else {
                            ImageDecoder.Source source = ImageDecoder.createSource(profileSettingsActivity3.getContentResolver(), uri);
                            Intrinsics.checkNotNullExpressionValue(source, "createSource(contentResolver, it)");
                            bitmap = ImageDecoder.decodeBitmap(source);
                        }
                        // Scales so the longer side becomes 216 pixels with the aspect ratio kept.
                        // A 1080x720 image gives factor 5 and 216x144, while a 108x54 image gives
                        // factor 0.5 and is enlarged to 216x108. The int casts drop fractions.
                        float max = (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
                        float f4 = max / ((float) 216);
                        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (((float) bitmap.getWidth()) / f4), (int) (((float) bitmap.getHeight()) / f4), false);
                        // Every save writes to this same cache file, replacing the previous
                        // picture.
                        File file = new File(profileSettingsActivity3.getCacheDir(), "Picture.jpg");
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            // If compression throws, the stream is closed with that error attached
                            // and the error is rethrown to the outer catch.
                            createScaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(outputStream, t);
                            throw t;
                        }
                        CloseableKt.closeFinally(outputStream, null);
                        String name = file.getName();
                        MediaType mediaType = MediaType.get("image/*");
                        // The cached file is sent as a multipart form field named file.
                        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name, RequestBody.create(mediaType, file));
                        Api.createApiService().uploadProfilePicture(part).subscribeOn(Schedulers.io()).subscribe(RequestResultCallback.PROFILE_PHOTO_RESULT, CallbackDispatcher2.CALLBACK_23);
                    } catch (Exception e2) {
                        Timber.e(e2, "Error updating photo");
                    }
                }
                // Goes back at once; the profile update and the photo upload finish in the
                // background.
                profileSettingsActivity3.onBackPressed();
                return;
            } else {
                ProfileSettingsActivity profileSettingsActivity4 = this.activity;
                Intrinsics.checkNotNullParameter(profileSettingsActivity4, "this$0");
                profileSettingsActivity4.openImagePicker();
                return;
            }
        }
        // Only variant 0 reaches here, and it simply goes back.
        ProfileSettingsActivity profileSettingsActivity5 = this.activity;
        Intrinsics.checkNotNullParameter(profileSettingsActivity5, "this$0");
        profileSettingsActivity5.onBackPressed();
    }
}
