/*
 * A freshly computed hash: its encoded form, its algorithm and its parameter string.
 */
package app.model;

import hash.HashAlgorithm;

public record HashResult(String encodedHash, HashAlgorithm algorithm, String parameters) {}
