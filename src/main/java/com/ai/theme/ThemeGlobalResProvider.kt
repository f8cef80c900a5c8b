/*
 * Supplies one theme's global resources: a table from detection tag keys to TagInfo entries (label
 * string, icon, key), a direct tag-to-icon lookup, and three dialogs built with
 * CustomLayoutDialog. The permission dialog takes its title, description and icon from the first
 * requested permission through three private lookups. Permissions other than audio recording and
 * external storage writing give null there, and the layout's own views are then left unchanged.
 * The prelocation and sport-move dialogs share one layout and differ only in icon and texts.
 */
package com.ai.theme

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ai.addx.theme2.R
import com.ai.addxbase.TagInfo
import com.ai.addxbase.theme.ThemeGlobalBaseProvider
import com.ai.addxbase.view.dialog.CustomLayoutDialog

class ThemeGlobalResProvider : ThemeGlobalBaseProvider() {
    /**
     * Builds a new map on every call. All vehicle keys share the car icon and all package keys
     * share the package icon, and the third TagInfo argument repeats the map key.
     */
    override fun getAllTagInfos(): HashMap<String, TagInfo> {
        val map = hashMapOf<String, TagInfo>()
        map["vehicle"] = TagInfo(R.string.ai_car, R.mipmap.theme_2_tag_car, "vehicle")
        map["vehicle_enter"] =
            TagInfo(R.string.vehicle_approaching, R.mipmap.theme_2_tag_car, "vehicle_enter")
        map["vehicle_out"] = TagInfo(R.string.vehicle_leaving, R.mipmap.theme_2_tag_car, "vehicle_out")
        map["vehicle_held_up"] =
            TagInfo(R.string.vehicle_parked, R.mipmap.theme_2_tag_car, "vehicle_held_up")
        map["pet"] = TagInfo(R.string.ai_pet, R.mipmap.theme_2_tag_pet, "pet")
        map["person"] =
            TagInfo(R.string.notification_detection_people, R.mipmap.theme_2_tag_person, "person")
        map["package"] = TagInfo(R.string.package_tag, R.mipmap.theme_2_tag_package, "package")
        map["package_drop_off"] = TagInfo(
            R.string.package_down,
            R.mipmap.theme_2_tag_package, "package_drop_off"
        )
        map["package_pick_up"] =
            TagInfo(R.string.package_up, R.mipmap.theme_2_tag_package, "package_pick_up")
        map["package_exist"] =
            TagInfo(R.string.package_detained, R.mipmap.theme_2_tag_package, "package_exist")
        return map
    }

    /**
     * Gives the same icons as getAllTagInfos but never returns null: a null or unlisted tag, for
     * example "bicycle", falls through to the unknown-tag icon.
     */
    override fun getTagImageByTag(tag: String?): Int? = when (tag) {
        "vehicle" -> R.mipmap.theme_2_tag_car
        "vehicle_enter" -> R.mipmap.theme_2_tag_car
        "vehicle_out" -> R.mipmap.theme_2_tag_car
        "vehicle_held_up" -> R.mipmap.theme_2_tag_car
        "pet" -> R.mipmap.theme_2_tag_pet
        "person" -> R.mipmap.theme_2_tag_person
        "package" -> R.mipmap.theme_2_tag_package
        "package_drop_off" -> R.mipmap.theme_2_tag_package
        "package_pick_up" -> R.mipmap.theme_2_tag_package
        "package_exist" -> R.mipmap.theme_2_tag_package
        else -> R.mipmap.library_tag_unknown
    }

    override fun getPermissionDialog(
        activity: Activity,
        permissions: Array<String>,
        positive: Runnable,
        cancel: Runnable
    ): Dialog {
        // Full screen is chosen from the current configuration orientation, while the two guide
        // dialogs below check the activity's requested orientation instead.
        val dialog =
            CustomLayoutDialog.Builder(activity)
                .layout(R.layout.theme_2_permission_base_dialog)
                .fullScrren(activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                .build()
        // Only the first permission decides the texts and the icon, so an empty array throws
        // ArrayIndexOutOfBoundsException here.
        val permissionDesc = getPermissionDesc(permissions[0])
        if (permissionDesc != null) {
            dialog.findViewById<TextView>(R.id.tv_guide_desc).setText(permissionDesc)
        }
        val permissionTitle = getPermissionTitle(permissions[0])
        if (permissionTitle != null) {
            dialog.findViewById<TextView>(R.id.tv_guide_title).setText(permissionTitle)
        }
        val permissionIcon = getPermissionIcon(permissions[0])
        if (permissionIcon != null) {
            dialog.findViewById<ImageView>(R.id.iv_permission).setImageResource(permissionIcon)
        }
        // Both buttons dismiss the dialog before running their callback, so each callback runs
        // with the dialog already closed.
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
            cancel.run()
        }
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            positive.run()
        }
        return dialog
    }

    /**
     * A null result tells getPermissionDialog to keep the description the layout already has.
     */
    private fun getPermissionDesc(permission: String): Int? = when (permission) {
        Manifest.permission.RECORD_AUDIO -> R.string.microphone_permission_tips
        Manifest.permission.WRITE_EXTERNAL_STORAGE -> R.string.if_storage_not_access
        else -> null
    }

    private fun getPermissionTitle(permission: String): Int? = when (permission) {
        Manifest.permission.RECORD_AUDIO -> R.string.microphone_permission
        Manifest.permission.WRITE_EXTERNAL_STORAGE -> R.string.storage_space_access
        else -> null
    }

    private fun getPermissionIcon(permission: String): Int? = when (permission) {
        Manifest.permission.RECORD_AUDIO -> R.mipmap.theme_2_permission_mic
        Manifest.permission.WRITE_EXTERNAL_STORAGE -> R.mipmap.theme_2_permission_photo
        else -> null
    }

    /**
     * Only the confirm button gets a handler, passed through the builder's click hook; no cancel
     * callback is taken.
     */
    override fun getPrelocationDialog(activity: Activity, positive: Runnable): Dialog {
        val dialog = CustomLayoutDialog.Builder(activity).layout(R.layout.theme_2_prelocation_guide_dialog)
            .fullScrren(activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            .click(R.id.tv_confirm) { _, _ -> positive.run() }
            .build()
        // The white background is applied only in the same landscape case that made the dialog
        // full screen.
        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            dialog.findViewById<RelativeLayout>(R.id.root).setBackgroundColor(Color.WHITE)
        }
        dialog.findViewById<ImageView>(R.id.iv_icon)
            .setImageResource(R.mipmap.theme_2_prelocation_icon_dialog)
        dialog.findViewById<TextView>(R.id.tv_title)
            .setText(R.string.preset_location)
        dialog.findViewById<TextView>(R.id.tv_content)
            .setText(R.string.position_tips)
        dialog.findViewById<TextView>(R.id.tv_confirm)
            .setText(R.string.go_open)
        return dialog
    }

    /**
     * Uses the same layout and landscape handling as getPrelocationDialog; only the icon, title
     * and content strings differ, and the confirm label stays go_open.
     */
    override fun getSportMoveDialog(activity: Activity, positive: Runnable): Dialog {
        val dialog =
            CustomLayoutDialog.Builder(activity).layout(R.layout.theme_2_prelocation_guide_dialog)
                .fullScrren(activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .click(R.id.tv_confirm) { _, _ -> positive.run() }
                .build()

        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            dialog.findViewById<RelativeLayout>(R.id.root).setBackgroundColor(Color.WHITE)
        }
        dialog.findViewById<ImageView>(R.id.iv_icon)
            .setImageResource(R.mipmap.theme_2_prelocation_sport_move_dialog)

        dialog.findViewById<TextView>(R.id.tv_title)
            .setText(R.string.action_tracking)
        dialog.findViewById<TextView>(R.id.tv_content)
            .setText(R.string.action_tracing_open)
        dialog.findViewById<TextView>(R.id.tv_confirm)
            .setText(R.string.go_open)
        return dialog
    }
}
