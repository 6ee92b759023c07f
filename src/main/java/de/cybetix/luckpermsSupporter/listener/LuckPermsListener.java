/*
 * Registers a callback for every LuckPerms node mutation event at construction, directing each
 * event to onNodeChange.
 */
package de.cybetix.luckpermsSupporter.listener;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.node.NodeMutateEvent;

public class LuckPermsListener {

    private final LuckPerms luckPerms;

    public LuckPermsListener(final LuckPerms luckPerms) {
        this.luckPerms = luckPerms;

        EventBus eventBus = luckPerms.getEventBus();
        // The subscription is made in the constructor, so creating an instance is enough to
        // register it.
        eventBus.subscribe(NodeMutateEvent.class, this::onNodeChange);
    }

    public void onNodeChange(final NodeMutateEvent event) {}
}
