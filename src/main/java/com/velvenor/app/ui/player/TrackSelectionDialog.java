/*
 * Builds a single-choice list from the selector's current mapped track info. A pick rewrites the
 * selector parameters for every renderer of that track type. Labels and choices are filled in
 * step, so a clicked index maps straight to its renderer, group and track. The same info object is
 * reused when applying. The selector, listener and subtitles flag are plain fields set by
 * createForTrackSelector, so a dialog rebuilt from saved state has none of them and shows an empty
 * audio list.
 */
package com.velvenor.app.ui.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.velvenor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the audio tracks, or the text tracks plus "Off", of the media the selector is playing and
 * applies the chosen one as a selection override.
 */
public class TrackSelectionDialog extends DialogFragment {
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;
    private boolean subtitles;

    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector,
            DialogInterface.OnDismissListener onDismissListener, boolean subtitles) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        dialog.subtitles = subtitles;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no selector, or no mapped info yet, the loop below adds nothing, so only the Off
        // row can appear.
        MappingTrackSelector.MappedTrackInfo info = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        // This one type decides both which tracks are listed and which renderers apply changes;
        // renderers of other types are never touched.
        int trackType = subtitles ? C.TRACK_TYPE_TEXT : C.TRACK_TYPE_AUDIO;
        DefaultTrackNameProvider names = new DefaultTrackNameProvider(getResources());
        List<String> labels = new ArrayList<>();
        // Each choice is {renderer, group, track}; null is "Off" (subtitles only).
        List<int[]> choices = new ArrayList<>();
        if (subtitles) {
            // Off goes first, so in the subtitles dialog index 0 is the null choice and tracks
            // start at index 1.
            labels.add(getString(R.string.player_track_off));
            choices.add(null);
        }
        for (int r = 0; info != null && r < info.getRendererCount(); r++) {
            if (info.getRendererType(r) != trackType) continue;
            TrackGroupArray groups = info.getTrackGroups(r);
            for (int g = 0; g < groups.length; g++) {
                for (int t = 0; t < groups.get(g).length; t++) {
                    // Only tracks reported as FORMAT_HANDLED are offered; those the device
                    // supports partly or not at all are skipped.
                    if (info.getTrackSupport(r, g, t) != RendererCapabilities.FORMAT_HANDLED) continue;
                    labels.add(names.getTrackName(groups.get(g).getFormat(t)));
                    choices.add(new int[]{r, g, t});
                }
            }
        }
        // The clicked index selects from labels and choices alike, so in the subtitles dialog
        // index 2 picks the second listed track. Picking an item also closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(subtitles ? R.string.player_subtitles : R.string.player_audio)
                .setItems(labels.toArray(new CharSequence[0]), (d, which) -> apply(info, choices.get(which), trackType))
                .create();
    }

    private void apply(MappingTrackSelector.MappedTrackInfo info, int[] choice, int trackType) {
        // Without a selector or mapped info, the pick changes nothing, though the dialog has
        // already closed.
        if (trackSelector == null || info == null) return;
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
        for (int r = 0; r < info.getRendererCount(); r++) {
            if (info.getRendererType(r) != trackType) continue;
            // Every renderer of the type loses earlier overrides and is disabled unless it holds
            // the choice. Picking Off therefore disables all text renderers, and picking a track
            // enables only its own renderer.
            builder.clearSelectionOverrides(r).setRendererDisabled(r, choice == null || choice[0] != r);
            if (choice != null && choice[0] == r) {
                // Pins group choice[1] and track choice[2] within that renderer's track groups.
                builder.setSelectionOverride(r, info.getTrackGroups(r), new DefaultTrackSelector.SelectionOverride(choice[1], choice[2]));
            }
        }
        // All the renderer changes reach the selector in one parameters update.
        trackSelector.setParameters(builder);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the fragment's own dismiss handling; with no listener set, nothing else
        // happens.
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
