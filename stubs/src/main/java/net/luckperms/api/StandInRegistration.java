// Part of the LuckPerms stand-in: registers it with LuckPermsProvider, whose register method is package-private.
package net.luckperms.api;

public final class StandInRegistration {
    private StandInRegistration() {
    }

    public static void register(LuckPerms luckPerms) {
        LuckPermsProvider.register(luckPerms);
    }
}
