package hashing;

import hash.HashAlgorithm;

/** Password hashing settings: the algorithm for new hashes and its Argon2 cost parameters. */
public record HashingSettings(HashAlgorithm algorithm,
                              int memoryKiB,
                              int iterations,
                              int parallelism,
                              boolean automaticRehash) {

    /** Defaults: Argon2id with 64 MiB of memory, 3 iterations, 1 lane, rehashing on login. */
    public static HashingSettings defaults() {
        // 65536 KiB is 64 MiB; automaticRehash lets older hashes be renewed at login.
        return new HashingSettings(HashAlgorithm.ARGON2ID, 65536, 3, 1, true);
    }
}
