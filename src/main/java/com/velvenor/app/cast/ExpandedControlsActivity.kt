package com.velvenor.app.cast

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/** The Cast framework's full-screen remote controls, opened by the players once media is loaded. */
class ExpandedControlsActivity : ExpandedControllerActivity()
