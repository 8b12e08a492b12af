/*
 * Starts the Paper side of the login plug-in. onEnable creates the data folders and loads the
 * settings, then builds the auth module, scheduler, dialogs and spawns in that order, because each
 * later object takes earlier ones. It hands them all to the ProtectionListener and registers that
 * listener last. Any IOException during setup is rethrown unchecked, so enabling fails. onDisable
 * closes the auth module only when onEnable got far enough to create it.
 */
package org.bralevan.axologin.paper;

import app.auth.module.AuthenticationModule;
import app.locale.LocaleMessages;
import app.scheduling.DelayedTaskScheduler;
import app.settings.ServerSettings;
import app.setup.PluginDataSetup;
import auth.dialog.LoginDialogs;
import config2.ConfigLoader;
import spawn.SpawnLocations;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.Clock;

import org.bukkit.plugin.java.JavaPlugin;

/** The Paper plug-in: builds the auth services, the dialogs and the spawns, and holds joining players until they log in. */
public final class AxoLoginPaper extends JavaPlugin {
    private AuthenticationModule runtime;
    private ProtectionListener protectionListener;

    @Override
    public void onEnable() {
        Path dataFolder = getDataFolder().toPath();
        try {
            new PluginDataSetup(this).createDataFolders();
            ServerSettings settings = new ConfigLoader(dataFolder).loadSettings();
            LocaleMessages messages = new LocaleMessages(dataFolder, settings.language());
            Clock clock = Clock.systemUTC();
            runtime = AuthenticationModule.create(settings, clock, dataFolder);
            DelayedTaskScheduler scheduler = new DelayedTaskScheduler(this);
            LoginDialogs dialogs = new LoginDialogs(this, runtime.authService(), messages, scheduler, settings);
            SpawnLocations spawns = new SpawnLocations(dataFolder, settings, getLogger());
            protectionListener = new ProtectionListener(this, runtime, dialogs, spawns, scheduler, settings, clock);
            // The listener's sync messages go out on this channel, and Bukkit refuses outgoing
            // plugin messages on an unregistered channel.
            getServer().getMessenger().registerOutgoingPluginChannel(this, settings.sync().channel());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // This line is outside the try block, but a setup failure has already thrown, so a
        // half-built listener is never registered.
        getServer().getPluginManager().registerEvents(protectionListener, this);
    }

    @Override
    public void onDisable() {
        if (runtime != null) {
            runtime.close();
        }
    }

    /**
     * Returns null until onEnable has built the listener.
     */
    public ProtectionListener protectionListener() {
        return protectionListener;
    }
}
