// Stand-in for the Velocity API: a request to move a player to a backend server (only the members the project calls).
package com.velocitypowered.api.proxy;

import java.util.concurrent.CompletableFuture;

public interface ConnectionRequestBuilder {
  CompletableFuture<Result> connect();

  interface Result {
    boolean isSuccessful();
  }
}
