/*
 * Collects clover request entries for an invite call; the list is created on the first addClover,
 * so it stays null until an entry is added.
 */
package com.renvaria.android.titanconnected.ui;

import lanvivel.commons.model.server.fitnessmodel.FitnessCloveRequestApiData;

import java.util.ArrayList;
import java.util.List;

public class FitnessCloversInviteApiInput {
    List<FitnessCloveRequestApiData> clovers;

    public void addClover(FitnessCloveRequestApiData fitnessCloveRequestApiData) {
        if (clovers == null) {
            clovers = new ArrayList<>();
        }
        clovers.add(fitnessCloveRequestApiData);
    }
}
