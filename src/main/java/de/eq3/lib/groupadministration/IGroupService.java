package de.eq3.lib.groupadministration;

/**
 * The service of one group type (e.g. "BidCoS"), registered at the {@link GroupAdministrationService}.
 */
public interface IGroupService {
}
