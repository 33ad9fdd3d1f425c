/*
 * Each constant carries the asset file name of one icon, so a glyph is picked by constant and its
 * file found through fileName; a new glyph needs both a constant here and its file.
 */
package com.velrator.app.ui.components

/** The SVG glyphs under assets/icons/; fileName is the file's name in that folder. */
enum class VelratorSvgAsset(val fileName: String) {
    Search("search.svg"),
    Filter("filter.svg"),
    Mail("mail.svg"),
    MoreVertical("more_vertical.svg"),
    Queue("queue.svg"),
    Library("library.svg"),
    Player("player.svg"),
    Download("download.svg"),
    Profile("profile.svg"),
    CheckCircle("check_circle.svg"),
    ChevronLeft("chevron_left.svg"),
    ChevronRight("chevron_right.svg"),
    Storage("storage.svg"),
    Sync("sync.svg"),
    Lock("lock.svg"),
    Warning("warning.svg"),
    Play("play.svg"),
    Pause("pause.svg"),
    Eye("eye.svg"),
    EyeOff("eye_off.svg"),
}
