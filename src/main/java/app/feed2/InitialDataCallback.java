/*
 * Handles the results of the startup data requests and reports each outcome to an optional
 * ErrorHandler. The initial-data variant saves the user profile and copies permission flags into
 * the default SharedPreferences. It also applies org settings to FeatureToggles and to the stored
 * branding and logo preferences. Variants 2 and 4 save a fetched User, one through UserRepository
 * and one by writing the user table directly. Variants 1 and 3, and every value not listed, only
 * forward a Throwable to onError, and each variant casts the item to the type it expects, so the
 * variant must match the observable it is attached to.
 */
package app.feed2;

import android.content.SharedPreferences;
import android.graphics.Color;

import rx.functions.Action1;
import app.ui.ErrorHandler;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.Branding;
import com.telvodor.android.model.User;
import com.telvodor.android.model.network.InitialDataResponse;
import com.telvodor.android.model.network.OrgSettingsResponse;
import com.telvodor.android.model.network.PermissionResponse;
import com.telvodor.android.util.ServiceListenerException;
import com.google.gson.Gson;
import storage.Database;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import retrofit2.Response;
import androidx.preference.PreferenceManager;
import settings.FeatureToggles;

public final class InitialDataCallback<T> implements Action1<T> {

    // 0: initial data, 2: user profile, 4: user profile stored in the database, others: errors
    public final int variant;

    /**
     * May be null; each branch checks it before calling.
     */
    public final ErrorHandler errorHandler;

    public InitialDataCallback(ErrorHandler errorHandler, int variant) {
        this.variant = variant;
        this.errorHandler = errorHandler;
    }

    @Override
    public final void call(T p1) {
        PermissionResponse userPermissions;
        SharedPreferences.Editor prefsEditor;
        ErrorHandler listener;
        switch (variant) {
            case 0:
                listener = errorHandler;
                final InitialDataResponse initialDataResponse = (InitialDataResponse) p1;
                User paramUser = initialDataResponse.getUserProfile();
                // A response without a profile leaves the stored one as it is.
                if (paramUser != null) {
                    UserRepository.INSTANCE.saveUserProfile(paramUser);
                }

                userPermissions = initialDataResponse.getUserPermissions();
                if (userPermissions != null) {
                    prefsEditor = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.context).edit();
                    // A restricted user is stored as unable to comment even when comment
                    // permission is granted; for example, comment true and restricted true give
                    // false.
                    prefsEditor.putBoolean("canComment", userPermissions.getComment() && !userPermissions.getIsRestricted());
                    prefsEditor.putBoolean("canRecommend", userPermissions.getRecommend());
                    prefsEditor.putBoolean("canAssign", userPermissions.getAssign());
                    prefsEditor.putBoolean("canShareSocial", userPermissions.getShareSocial());
                    prefsEditor.putBoolean("canTarget", userPermissions.getHasTargets());
                    prefsEditor.putBoolean("authorTargets", userPermissions.getAuthorTargets());
                    prefsEditor.putBoolean("authorPathways", userPermissions.getAuthorPathways());
                    prefsEditor.putBoolean("managePathways", userPermissions.getHasPathways());
                    prefsEditor.putBoolean("isRestricted", userPermissions.getIsRestricted());
                    prefsEditor.putBoolean("isManaged", userPermissions.getIsManaged());
                    prefsEditor.putBoolean("isProfilePictureBlocked", userPermissions.getIsProfilePictureBlocked());
                    prefsEditor.putBoolean("canUploadVideo", userPermissions.getCanUploadVideo());
                    prefsEditor.putBoolean("canViewKnowledgeCenter", userPermissions.getCanViewKnowledgeCenter());
                    prefsEditor.putBoolean("managerRatingEnabled", userPermissions.getManagerRatingEnabled());
                    prefsEditor.putBoolean("peerRatingEnabled", userPermissions.getPeerRatingEnabled());
                    prefsEditor.putBoolean("reduceTracking", userPermissions.getReduceTracking());
                    prefsEditor.putBoolean("biometricAuthPermitted", userPermissions.getBiometricAuthEnabled());
                    prefsEditor.putBoolean("canManageGroups", userPermissions.getCanManageGroups());
                    prefsEditor.putBoolean("isParticipatingInUserSurveys", userPermissions.getIsParticipatingInUserSurveys());
                    // The recommend items are stored as a Gson JSON string under a single key.
                    prefsEditor.putString("recommendableGroups", new Gson().toJson(userPermissions.getGroups().getRecommendItems()));
                    // apply commits the in-memory values at once and writes to disk in the
                    // background, so onComplete may run before the file is written.
                    prefsEditor.apply();
                }

                OrgSettingsResponse orgSettingsResponse = initialDataResponse.getOrgSettings();
                if (orgSettingsResponse != null) {
                    SharedPreferences.Editor orgEditor = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.context).edit();
                    // Only an explicit TRUE enables the warning; null and FALSE both disable it.
                    boolean shouldWarn = Intrinsics.areEqual(orgSettingsResponse.getShouldWarnIfExternalContent(), Boolean.TRUE);
                    FeatureToggles featureToggles = FeatureToggles.INSTANCE;
                    featureToggles.setExternalFilterWarningEnabled(shouldWarn);
                    String externalContentWarning = orgSettingsResponse.getExternalContentWarning();
                    // A missing warning message is stored as an empty string.
                    String warningText = externalContentWarning == null ? "" : externalContentWarning;
                    featureToggles.setExternalFilterWarningMessage(warningText);
                    Boolean defaultCatalog = orgSettingsResponse.isDefaultCatalog();
                    // A null flag counts as false.
                    boolean isDefaultCatalog = defaultCatalog != null && defaultCatalog;
                    // only follow the org's catalog setting while the user has not picked one
                    if (!featureToggles.getCatalogSelectedByUser()) {
                        featureToggles.setDisplayPublicContent(isDefaultCatalog);
                    }

                    Branding branding = orgSettingsResponse.getBranding();
                    // Branding goes into the same editor as the logo, so both are committed by the
                    // one apply below.
                    applyBranding(orgEditor, branding);

                    String logo = orgSettingsResponse.getLogo();
                    // An empty or missing logo removes the key, so an earlier logo isn't kept.
                    if (logo != null && logo.length() > 0) {
                        orgEditor.putString("logo", logo);
                    } else {
                        orgEditor.remove("logo");
                    }

                    orgEditor.apply();
                }

                // This runs even when the profile, the permissions and the org settings are all
                // absent.
                if (listener != null) {
                    listener.onComplete();
                }
                break;
            case 1:
                listener = errorHandler;
                Throwable th = (Throwable) p1;
                if (listener != null) {
                    listener.onError(th);
                }
                break;
            case 2:
                listener = errorHandler;
                final Response userResponse = (Response) p1;
                // A successful response with a null body calls neither onComplete nor onError.
                if (userResponse.isSuccessful()) {
                    User currentUser = (User) userResponse.body();
                    if (currentUser != null) {
                        UserRepository.INSTANCE.saveUserProfile(currentUser);
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                } else if (listener != null) {
                    // The failed Response is wrapped in a ServiceListenerException so the handler
                    // receives it as a Throwable.
                    listener.onError(new ServiceListenerException(userResponse));
                }
                break;
            case 3:
                listener = errorHandler;
                Throwable errorThrowable = (Throwable) p1;
                if (listener != null) {
                    listener.onError(errorThrowable);
                }
                break;
            case 4:
                listener = errorHandler;
                final Response userResponseById = (Response) p1;
                if (userResponseById.isSuccessful()) {
                    User user = (User) userResponseById.body();
                    if (user != null) {
                        Database db = TelvodorApplication.getDatabase();
                        Database.Transaction transaction = db.newTransaction();

                        try {
                            Timber.d("Saving user with orgId: %s", user.getOrgId());
                            db.insert("user", user.getContentValues(), 4);
                            // The update keyed on UserProfileId makes an existing row take the new
                            // values as well.
                            db.update("user", user.getContentValues(), "UserProfileId=?", user.getUserProfileId());
                            transaction.markSuccessful();
                        } finally {
                            transaction.end();
                        }
                    }

                    // Unlike variant 2, this reports completion even when the body is null and
                    // nothing is saved.
                    if (listener != null) {
                        listener.onComplete();
                    }
                } else if (listener != null) {
                    listener.onError(new ServiceListenerException(userResponseById));
                }
                break;
            default:
                listener = errorHandler;
                Throwable failure = (Throwable) p1;
                if (listener != null) {
                    listener.onError(failure);
                }
                break;
        }
    }

    /**
     * Stores the org's brand colour and text style. Without branding, the stored values are
     * kept and the caller goes on with the logo.
     */
    private static void applyBranding(SharedPreferences.Editor orgEditor, Branding branding) {
        if (branding == null) {
            return;
        }

        String brandColor = branding.getBrandColor();
        if (brandColor != null && brandColor.length() > 0) {
            try {
                // Color.parseColor throws IllegalArgumentException for text it can't parse, such
                // as "not-a-colour"; the stored colour is then removed rather than kept.
                orgEditor.putInt("brandColor", Color.parseColor(branding.getBrandColor()));
            } catch (IllegalArgumentException ignored) {
                orgEditor.remove("brandColor");
            }
        } else {
            orgEditor.remove("brandColor");
        }

        // A null flag removes the key; otherwise only TRUE stores true.
        if (branding.getUseLightText() != null) {
            try {
                orgEditor.putBoolean("useLightText", Intrinsics.areEqual(branding.getUseLightText(), Boolean.TRUE));
            } catch (IllegalArgumentException ignored) {
                orgEditor.remove("useLightText");
            }
        } else {
            orgEditor.remove("useLightText");
        }
    }
}
