package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.activities.AddToTargetActivity
import com.telvodor.android.activities.LessonAuthoringActivity
import com.telvodor.android.activities.PathwayAuthoringActivity
import com.telvodor.android.activities.PathwayLessonsActivity
import com.telvodor.android.activities.PathwaySectionsActivity
import com.telvodor.android.activities.PathwaysActivity
import com.telvodor.android.activities.SectionAuthoringActivity
import com.telvodor.android.activities.ShareConfirmActivity
import com.telvodor.android.activities.ConfirmationType
import com.telvodor.android.activities.SkillRatingsActivity
import com.telvodor.android.activities.SkillsActivity
import com.telvodor.android.activities.TakeawaysActivity
import com.telvodor.android.activities.TargetAuthoringActivity
import com.telvodor.android.activities.TargetsActivity
import com.telvodor.android.model.Input
import com.telvodor.android.model.LinkText
import com.telvodor.android.model.Notification
import com.telvodor.android.model.Opportunity
import com.telvodor.android.model.Pathway
import com.telvodor.android.model.Rating
import com.telvodor.android.model.Reference
import com.telvodor.android.model.Selectable
import com.telvodor.android.model.Target
import com.telvodor.android.model.TargetReferencesContainer
import com.telvodor.android.model.User
import com.telvodor.android.model.network.PathwayAddUpdate
import com.telvodor.android.model.network.TargetAddUpdate
import com.telvodor.android.services.AnalyticsEvent
import com.google.android.material.button.MaterialButton
import app.browse.adapters.FeedAdapter
import app.browse.adapters.LinkAdapter
import app.browse.adapters.OpportunityMenuListener
import app.browse.adapters.OpportunityViewHolder
import app.browse.adapters.PersonCursorAdapter
import app.browse.adapters.PersonViewHolder
import app.dispatch.DispatchRunnable
import app.feed.GroupPostsListFragment
import app.feed.NotificationsFragment
import app.feed.ProfileFragment
import app.feed.ResultDispatcher
import app.feed.SkillRatingSheet
import keyboard.KeyboardUtils
import actions.ActionRunnable
import app.feed2.CountsUiRunnable
import app.feed2.ReferenceTrackingCallback
import app.feed2.TargetRepository
import app.feed2.TrackTargetAddedLambda
import app.feed2.Tracker
import tracking.UpdateErrorHandler
import com.segment.analytics.Properties
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import app.ui.PathwayVisibilityOptions
import app.ui.openInCustomTab
import widget.ReplyInput
import kotlin.jvm.internal.Ref

/**
 * Click listener that runs one of several screen actions, chosen by [type],
 * on the [receiver] and [payload] given to the matching constructor.
 */
class ClickActionListener private constructor(val type: Int,
											  val receiver: Any,
											  val payload: Any) : View.OnClickListener {

	/**
	 * Each constructor fixes the type code that onClick switches on and stores its two arguments
	 * as receiver and payload in the order given. The 19 codes, 0 to 18, are all distinct, and the
	 * primary constructor is private, so a branch's casts match the arguments of its constructor.
	 * For example, the constructor taking a Target and a TargetsActivity uses code 8, so onClick
	 * casts receiver to Target and payload to TargetsActivity.
	 */
	constructor(activity: PathwayAuthoringActivity, me: User) : this(1, activity, me)

	constructor(holder: PathwayLessonsActivity.LessonsAdapter.LessonHolder,
				activity: PathwayLessonsActivity) : this(3, holder, activity)

	constructor(holder: PathwaySectionsActivity.SectionsAdapter.SectionHolder,
				activity: PathwaySectionsActivity) : this(4, holder, activity)

	constructor(activity: TakeawaysActivity, holder: TakeawaysActivity.TakeawayViewHolder) : this(6, activity, holder)

	constructor(activity: TargetAuthoringActivity, me: User) : this(7, activity, me)

	constructor(input: Input, activity: BaseTelvodorActivity) : this(10, input, activity)

	constructor(input: Input, sheet: SkillRatingSheet) : this(17, input, sheet)

	constructor(person: Notification.Person, activity: FragmentActivity) : this(16, person, activity)

	constructor(pathway: Pathway, activity: PathwaysActivity) : this(5, pathway, activity)

	constructor(selectable: Selectable, holder: PersonViewHolder) : this(14, selectable, holder)

	constructor(target: Target, holder: AddToTargetActivity.TargetAdapter.TargetViewHolder) : this(0, target, holder)

	constructor(target: Target, activity: TargetsActivity) : this(8, target, activity)

	constructor(user: User, adapter: PersonCursorAdapter) : this(13, user, adapter)

	constructor(adapter: InputItemsAdapter, input: Input) : this(2, adapter, input)

	constructor(adapter: FeedAdapter, input: Input) : this(9, adapter, input)

	constructor(adapter: LinkAdapter, linkText: LinkText) : this(11, adapter, linkText)

	constructor(holder: OpportunityViewHolder, opportunity: Opportunity) : this(12, holder, opportunity)

	constructor(holder: NotificationsFragment.NotificationViewHolder,
				fragment: NotificationsFragment) : this(15, holder, fragment)

	constructor(replyInput: ReplyInput, trackingLocation: String) : this(18, replyInput, trackingLocation)

	/**
	 * The clicked view v is ignored; every branch works only from receiver and payload. Code 18
	 * has no case of its own and is handled by the final else branch.
	 */
	override fun onClick(v: View?) {
		when (type) {
			// Adds the holder's input to the tapped target, then leaves the picker screen without
			// waiting for the request to finish.
			0 -> {
				val target = receiver as Target
				val holder = payload as AddToTargetActivity.TargetAdapter.TargetViewHolder
				val targetId = target.targetId
				val input = holder.input
				val api = Api.createApiService()
				val tracker = Properties()
				// The same Properties instance goes to both the success callback and
				// TrackTargetAddedLambda, so values put into it by one are visible to the other.
				val trackCallback = TrackTargetAddedLambda(tracker, targetId)
				when {

					// An input with no id or with id 0 is uploaded as new media; any other id is
					// linked to the target as a reference built from its type and id.
					input.inputId == null || input.inputId == 0L -> {
						// observeOn(Schedulers.io()) runs the success and error callbacks on an IO
						// thread, not on the main thread.
						api.addTargetMedia(targetId, input)
							.observeOn(Schedulers.io())
							.subscribe(CallbackDispatcher4(tracker, input, trackCallback),
								RequestResultCallback.TARGET_MEDIA_ERROR)
					}
					else -> {
						// Both inputId and inputType must be non-null; if inputType is null, no
						// request is sent, but the result is still set and the screen still closes
						// below.
						input.inputId?.let { id ->
							input.inputType?.let { type ->
								api.addTargetResources(targetId, TargetReferencesContainer(listOf(Reference(type, id))))
									.observeOn(Schedulers.io())
									.subscribe(ReferenceTrackingCallback(tracker, type, id, trackCallback),
										CallbackDispatcher2.CALLBACK_21)
							}
						}
					}
				}

				// The subscription is asynchronous, so the screen sets RESULT_OK here before the
				// server has answered.
				holder.activity.setResult(Activity.RESULT_OK)

				// When opened from the share sheet, the confirmation screen is shown and this
				// activity finishes; otherwise it goes back as if Back were pressed.
				when (holder.fromShareSheet) {
					true -> {
						val i = Intent(holder.activity, ShareConfirmActivity::class.java)
						i.putExtra("confirmationType", ConfirmationType.AddedToTarget)
						holder.activity.startActivity(i)
						holder.activity.finish()
					}
					else -> holder.activity.onBackPressed()
				}
			}

			// Creates a pathway from the authoring form.
			1 -> {
				val activity = receiver as PathwayAuthoringActivity
				val newUser = payload as User

				// The saving flag makes repeat taps do nothing while a save is under way; this
				// branch sets it but never clears it.
				when (activity.saving) {
					true         -> {
						return
					} // ignore the event
					else         -> activity.saving = true
				}

				// The spinner's selected position is used as an index into visibilityOrder, so the
				// spinner entries must be in the same order as that list.
				val visibility =
						PathwayVisibilityOptions.visibilityOrder[activity.findViewById<Spinner>(R.id.pathway_visibility_spinner).selectedItemPosition]

				val name = activity.findViewById<EditText>(R.id.pathway_name).text.toString()
				val description = activity.findViewById<EditText>(R.id.pathway_description).text.toString()
				val imageUrl = activity.serverImageUri
				val tags = activity.tags
				val collaborators = activity.collaborators
				val groups = activity.selectedGroups
				// authorProfileKey is null when the user has no orgId.
				val authorProfileKey = newUser.orgId?.toLong()
				val clientId = activity.pathwayId

				val savedCallback = PathwaySavedCallback(visibility, activity, newUser)
				val errorCallback = ShowSaveErrorAction(activity)

				val api = Api.createApiService()
				// Collaborators whose userProfileKey is null are left out of the list, so three
				// collaborators with one missing key send two ids.
				val collaboratorIds = ArrayList<Long>()
				collaborators.mapNotNullTo(collaboratorIds) { it.userProfileKey }
				api.createPathway(PathwayAddUpdate(
						name,
						description,
						imageUrl,
						tags,
						collaboratorIds,
						visibility,
						groups,
						authorProfileKey,
						clientId))
					.subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.subscribe(CallbackAdapter(savedCallback, 5), CountsUiRunnable(name, errorCallback, 0))
			}

			// Opens the takeaways screen for the tapped input, started from the adapter's context.
			2 -> {
				val item = receiver as InputItemsAdapter
				val input = payload as Input
				val intent = Intent(item.context, TakeawaysActivity::class.java)
				intent.putExtra("input", input)
				item.context.startActivity(intent)
			}

			// Opens lesson authoring for the current section, with the node path built from the
			// section number; for section 2 the node is "/2/". If the pathway or its id is null,
			// nothing is started.
			3 -> {
				val holder = receiver as PathwayLessonsActivity.LessonsAdapter.LessonHolder
				val activity = payload  as PathwayLessonsActivity

				val i = Intent(holder.activity, LessonAuthoringActivity::class.java)
				val pathwayId = activity.pathway?.id
				pathwayId?.let { pathId ->
					i.putExtra("pathId", pathId)
					i.putExtra("node", "/${activity.sectionNumber}/")
					holder.activity.startActivityForResult(i, 16)
				}
			}

			// Same as the lesson case, except the node is always the root "/" because a new
			// section is added at the top level.
			4 -> {
				val holder = receiver as PathwaySectionsActivity.SectionsAdapter.SectionHolder
				val activity = payload as PathwaySectionsActivity

				val i = Intent(holder.activity, SectionAuthoringActivity::class.java)
				val pathwayId = activity.pathway?.id
				pathwayId?.let { pathId ->
					i.putExtra("pathId", pathId)
					i.putExtra("node", "/")
					holder.activity.startActivityForResult(i, 13)
				}
			}

			// Toggles enrollment in the pathway and then refreshes the activity's enroll button.
			5 -> {
				val pathway = receiver as Pathway
				val activity = payload as PathwaysActivity

				// setEnrolled flips the flag, stores it and sends the enroll or withdraw request.
				pathway.setEnrolled(!pathway.isEnrolled())
				PathwaysActivity.updateEnrollButton(activity)
			}

			// Loads the tapped takeaway's comment into the reply box and shows it, so the send
			// branch (code 18) finds a non-null comment and edits it instead of posting a new one.
			// Privacy defaults to false when there is no current user.
			6 -> {
				val activity = receiver as TakeawaysActivity
				val holder = payload as TakeawaysActivity.TakeawayViewHolder
				val comment = holder.comment
				activity.replyInput?.let {
					it.comment = comment
					it.isPrivate = TelvodorApplication.currentUser?.isPrivateUser() ?: false
					it.rootView.visibility = View.VISIBLE
					it.inputField.setText(comment!!.getComment(null))
				}
			}

			// Creates or updates a target from the authoring form, guarded by the same saving flag
			// as the pathway case.
			7 -> {
				val activity = receiver as TargetAuthoringActivity
				val newUser = payload as User

				when (activity.isSaving) {
					true         -> {
						return
					} // ignore the event
					else         -> activity.setSaving(true)
				}

				// The id sits in a Ref.ObjectRef shared with TargetSavedTrackingAction and
				// LongValueCallback, so a value written through the holder by one callback is seen
				// by the other.
				val targetId: Ref.ObjectRef<Long?> = Ref.ObjectRef()
				targetId.element = activity.targetId

				val visibility =
						PathwayVisibilityOptions.visibilityOrder[activity.findViewById<Spinner>(R.id.visibility_spinner).selectedItemPosition]
				// The analytics event name is chosen before the request: a null id means a new
				// target, so "Plan Created" is used; any existing id gives "Plan Updated".
				val trackingEvent = if (targetId.element == null) "Plan Created" else "Plan Updated"
				val isAutoPopulated = activity.findViewById<Switch>(R.id.autopopulate_switch).isChecked

				val savedCallback =
						TargetSavedTrackingAction(visibility, targetId, activity, newUser, trackingEvent, isAutoPopulated)
				val errorCallback = TargetAuthoringRefreshAction(activity)

				val newTargetId = targetId.element
				when (newTargetId) {
					// A new target is sent with a null id and the isAutoPopulated flag, and its
					// success result passes through LongValueCallback along with the shared id
					// holder.
					null -> { // target does not yet exist
						val name = activity.findViewById<AutoCompleteTextView>(R.id.target_name).text.toString()
						val description = activity.findViewById<EditText>(R.id.target_description).text.toString()
						val tagsList = activity.tags
						// Only tag titles are sent; a null tag list or a null group list becomes
						// an empty list.
						val tags = tagsList?.map({ it.Title })
						val collaborators = activity.collaborators
						val authorized = activity.groups

						val callback = LongValueCallback(targetId, savedCallback)
						Api.createApiService()
							.addUserTarget(TargetAddUpdate(name,
								description,
								visibility,
								authorized?.toMutableList() ?: mutableListOf(),
								tags?.toMutableList() ?: mutableListOf(),
								collaborators.mapNotNull { it.UserProfileKey }.toMutableList(),
								null,
								isAutoPopulated,
								true))
							.subscribeOn(Schedulers.io())
							.observeOn(Schedulers.io())
							.subscribe(CallbackAdapter(callback, 6), CountsUiRunnable(name, errorCallback, 1))
					}

					else -> { // update existing target
						// The existing id is sent both as the request path argument and inside the
						// body.
						val targetIdValue: Long = newTargetId
						val name = activity.findViewById<AutoCompleteTextView>(R.id.target_name).text.toString()
						val description = activity.findViewById<EditText>(R.id.target_description).text.toString()
						val tagsList = activity.tags
						val tags = tagsList?.map({ it.Title })
						val collaborators = activity.collaborators
						val authorized = activity.groups

						Api.createApiService()
							.updateTarget(targetIdValue, TargetAddUpdate(
								name,
								description,
								visibility,
								authorized?.toMutableList() ?: mutableListOf(),
								tags?.toMutableList() ?: mutableListOf(),
								collaborators.mapNotNull { it.UserProfileKey }.toMutableList(),
								targetIdValue))
							.subscribeOn(Schedulers.io())
							.observeOn(Schedulers.io())
							.subscribe(ResponseCallback(savedCallback, 18), UpdateErrorHandler(targetIdValue, errorCallback, 1))
					}
				}
			}

			// Flips the follow state and pushes it to the repository. A null IsFollowing counts as
			// not following, so it becomes true; true becomes false.
			8 -> {
				val target = receiver as Target
				val activity = payload as TargetsActivity

				target.IsFollowing = target.IsFollowing != true
				TargetRepository.updateFollowState(target, false)
				activity.updateFollowButton()
			}

			// The adapter keeps its activity through a reference that may be cleared; when get()
			// returns null, nothing is started.
			9 -> {
				val item = receiver as FeedAdapter
				val input = payload as Input
				val activity = item.activityRef.get() as BaseTelvodorActivity?
				activity?.let {
					val intent = Intent(activity, TakeawaysActivity::class.java)
					intent.putExtra("input", input)
					activity.startActivity(intent)
				}
			}

			// An input that already has a rating level opens the full ratings screen for a result;
			// one without a level gets the quick rating sheet, with the input passed under
			// "skill".
			10 -> {
				val input = receiver as Input
				val activity = payload as BaseTelvodorActivity
				val hasRating = input.rating?.level != null
				when (hasRating) {
					true -> {
						val intent = Intent(activity, SkillRatingsActivity::class.java)
						intent.putExtra("input", input)
						activity.startActivityForResult(intent, 26)
					}
					else -> {
						val sheet = SkillRatingSheet()
						val bundle = Bundle()
						bundle.putParcelable("skill", input)
						sheet.arguments = bundle
						sheet.show(activity.supportFragmentManager, "skill_rating_modal")
					}
				}
			}

			// Opens the link in a custom tab, unless the adapter's activity is finishing or
			// destroyed, where starting it would have no live screen.
			11 -> {
				val adapter = receiver as LinkAdapter
				val link = payload as LinkText

				when {
					adapter.activity.isFinishing || adapter.activity.isDestroyed -> return
					else                                                         -> Uri.parse(link.Link)
						?.openInCustomTab(adapter.activity)
				}
			}

			// Builds the opportunity menu from the menu resource and shows it as a bottom sheet
			// instead of as the popup menu.
			12 -> {
				val holder = receiver as OpportunityViewHolder
				val opportunity = payload as Opportunity
				// Without an activity there is nothing to show the menu in.
				val activity = holder.activity ?: return
				val popupMenu = PopupMenu(holder.itemView.context, holder.menuButton)
				val menu = popupMenu.menu
				activity.menuInflater.inflate(R.menu.opportunity, menu)
				// "Recommend" is kept only when the holder allows recommending, while "remove" is
				// always dropped from this menu.
				if (!holder.canRecommend) {
					menu.removeItem(R.id.menu_recommend)
				}

				menu.removeItem(R.id.menu_remove_item)

				val builder = com.kennyc.bottomsheet.BottomSheet.Builder(activity)
				builder.setMenu(menu)
				builder.setListener(OpportunityMenuListener(holder, opportunity))
				builder.show()
			}

			// Pushes the person's profile on top of the adapter's container and adds it to the
			// back stack, so Back returns to the list.
			13 -> {
				val user = receiver as User
				val adapter = payload as PersonCursorAdapter

				val userProfileId = user.userProfileId
				userProfileId?.let {
					val personFragment = ProfileFragment.create(it, false)
					val fragmentManager = adapter.fragmentManager.get()
					val containerId = adapter.containerId

					// The fragment manager is held by reference and the container id may be null;
					// if either is missing, the click does nothing.
					if (fragmentManager != null && containerId != null) {
						val transaction = fragmentManager.beginTransaction()
						transaction.add(containerId, personFragment)
						transaction.addToBackStack("browse_profile")
						transaction.commit()
					}
				}
			}

			// Toggles selection, shows or hides the check icon to match, and announces the new
			// state for accessibility services.
			14 -> {
				val selectable = receiver as Selectable
				val holder = payload as PersonViewHolder

				selectable.isSelected = !selectable.isSelected
				val selectedVisibility = when (selectable.isSelected) {
					true -> View.VISIBLE
					else -> View.INVISIBLE
				}
				holder.selectedIcon.visibility = selectedVisibility
				val accessibilityText = when (selectable.isSelected) {
					true -> "Selected"
					else -> "Unselected"
				}
				holder.row.announceForAccessibility(accessibilityText)
			}

			// Routes a notification tap by its contents, checked in this order: group invite, then
			// target id, then input type.
			15 -> {
				val holder = receiver as NotificationsFragment.NotificationViewHolder
				val fragment = payload as NotificationsFragment
				when (holder.notification?.notificationType) {
					Notification.TYPE_GROUP_INVITE -> {
						// A group invite opens that group's posts in the notifications container.
						// If the group id is missing, nothing happens.
						val groupId = holder.notification?.parameters?.groupId?.toLong()
						groupId?.let { id ->
							val groupFragment = GroupPostsListFragment()
							val bundle = Bundle()
							bundle.putLong("groupId", id)
							groupFragment.arguments = bundle
							fragment.activity?.supportFragmentManager?.beginTransaction()?.run {
								replace(R.id.notifications_tab_container, groupFragment, null)
								addToBackStack("singleCard")
								commit()
							}
						}
					}
					else              -> {
						val targetId =
							holder.notification?.parameters?.targetId
						when {
							// Any notification carrying a target id opens the target screen with a
							// Target built from the notification's parameters.
							targetId != null -> {
								val intent = Intent(fragment.activity, TargetsActivity::class.java)
								intent.putExtra("target",
									Target.buildFromNotification(holder.notification?.parameters as Notification.Parameters))
								fragment.startActivity(intent)
								fragment.activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.stay)
							}

							else             -> {
								// Otherwise the notification is turned into an Input: pathways get
								// their own screen and every other type is opened by the holder.
								val input = Input.from(holder.notification)
								when (input.inputType) {
									"Pathway" -> {
										val intent = Intent(fragment.activity, PathwaysActivity::class.java)
										intent.putExtra("pathway", input)
										fragment.startActivity(intent)
										fragment.activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.stay)
									}

									else      -> {
										holder.openInput(input)
									}
								}
							}
						}
					}
				}
			}

			// Shows the sender's profile on top of the notifications tab with a back-stack entry;
			// the sender's userProfileId must be non-null.
			16 -> {
				val msgSender = receiver as Notification.Person
				val activity = payload as FragmentActivity
				msgSender.let {
					val profileFragment = ProfileFragment.create(it.userProfileId!!, false)

					activity.supportFragmentManager.beginTransaction()
						.run {
							add(R.id.notifications_tab_container, profileFragment)
							addToBackStack("private")
							commit()
						}
				}
			}

			// Submits a self rating from the sheet. Nothing happens when the skill has no id or
			// when no level has been picked yet, meaning the level text is empty.
			17 -> {
				val skill = receiver as Input
				val sheet = payload as SkillRatingSheet

				val skillId = skill.inputId
				skillId?.let {
					val skillIdValue = it.toLong()

					val ratingView = sheet.view?.findViewById<TextView>(R.id.skill_level_number)!!.text
					val isRatingSet = ratingView.isNotEmpty()
					if (isRatingSet) {
						val ratingVal = Rating.CREATOR.createFromType("Self")
						val ratingText = sheet.view?.findViewById<TextView>(R.id.skill_level_number)!!.text.toString()
						// The level text is parsed as an integer, so it must hold only digits when
						// it is not empty.
						val level = Integer.parseInt(ratingText)
						ratingVal.level = level

						// The confirm button is disabled before the request, so further taps on it
						// cannot send the rating again.
						sheet.view?.findViewById<MaterialButton>(R.id.confirm_button)!!.isEnabled = false

						// The analytics event is recorded before the request, so it is logged even
						// if the save later fails.
						Tracker.trackWithProperties(AnalyticsEvent.SkillRatingUpdated,
							Pair("RatingType", ratingVal.Type ?: "Self"),
							Pair("RatingChangedTo", level.toString()),
							Pair("SkillId", skillIdValue.toString()),
							Pair<String, Any>("SkillName", skill.title ?: ""),
							Pair("IsFocusSkill", skill.isFocused.toString()),
							Pair("IsOnProfile", (sheet.activity is SkillsActivity).toString()))
						// Results are observed on the main thread because ResultDispatcher and
						// CallbackDispatcher receive the sheet, which owns views.
						Api.createApiService()
							.addSkillRating(skillIdValue, ratingVal)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(ResultDispatcher(sheet, level),
								CallbackDispatcher(sheet))
					}
				}
			}

			// 18
			else -> {
				// Sends the reply box's text, but only while its send button is enabled.
				val replyInput = receiver as ReplyInput
				val trackingLocation = payload as String

				when (replyInput.sendButton.isEnabled) {
					true -> {
						// trim drops every leading and trailing character at or below a space,
						// including newlines and tabs, so "  hi\n" becomes "hi" and text made only
						// of whitespace is never sent.
						val text = replyInput.inputField.text.toString().trim { it <= ' ' }
						if (!TextUtils.isEmpty(text)) {
							val context: Context = replyInput.rootView.context

							if (context is Activity) {
								KeyboardUtils.hideKeyboard(context)
							}

							// Send is disabled and dimmed to 0.25 alpha before submitting, so
							// repeat taps fall into the disabled branch below.
							replyInput.sendButton.isEnabled = false
							replyInput.sendButton.alpha = 0.25f

							val comment = replyInput.comment
							// With no comment and no replyTo, a new post is submitted with the
							// tracking location. With a replyTo, a reply is submitted. With an
							// existing comment, its text is replaced locally and then submitted as
							// an edit.
							when (comment) {
								null -> {
									when (replyInput.replyTo) {
										null -> {
											replyInput.submit(context, app.dispatch2.DispatchRunnable(text, replyInput, trackingLocation))
										}
										else -> {
											replyInput.submit(context, ActionRunnable(text, replyInput))
										}
									}
								}
								else -> {
									comment.Comment = text
									replyInput.submit(context, DispatchRunnable(replyInput))
								}
							}
						}
					}
					// A tap while send is disabled does nothing.
					false -> {}
				}
			}
		}
	}
}
