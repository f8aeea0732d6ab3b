package de.eq3.lib.groupadministration;

public interface IGroupService  {


}
