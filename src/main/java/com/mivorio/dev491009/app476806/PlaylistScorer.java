/*
 * Weights resolved activities from usage records. Each update resets every ResolveInfoWeight to 0,
 * adds the weight of each record whose package matches, and sorts the list in place by its natural
 * ordering.
 */
package com.mivorio.dev491009.app476806;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlaylistScorer implements TwoListCallback
{
    private final Map scores;

    private PlaylistScorer(final ActivityChooserModel model)
    {
        this.model = model;
        scores = new HashMap();
    }

    PlaylistScorer(final ActivityChooserModel model, final byte unused)
    {
        this(model);
    }
    
    @Override
    public final void onListsUpdated(final List resolves, 
            final List records)
    {
        final Map rscores = scores;
        rscores.clear();
        final int fcount = resolves.size(); 
        for (int i = 0; i < fcount; i++)
        {
            final ResolveInfoWeight first = (ResolveInfoWeight)
                    resolves.get(i);
            first.weight = 0.0f;
            // Resolves that share a package name share one key, so only the later one is scored
            // and the earlier keeps weight 0.
            rscores.put(first.resolveInfo.activityInfo.packageName, first);
        }

        // newest records count fully, each older one 5% less than the next
        float others = 1.0f;
        for (int i = (records.size() - 1); i >= 0; i--)
        {
            final ActivityTimeWeight second = (ActivityTimeWeight)
                    records.get(i);
            final ResolveInfoWeight scored = (ResolveInfoWeight)
                    rscores.get(second.activity.getPackageName());
            if (scored != null)
            {
                // With three matching records of weight 1 from the newest back, the additions are
                // 1, 0.95 and 0.9025; a record with no matching resolve does not use up a step.
                scored.weight += second.weight * others;
                others *= 0.95f;
            }
        }

        Collections.sort(resolves);
    }

    final ActivityChooserModel model;
}
