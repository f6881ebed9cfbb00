/*
 * Creates the data-access objects used with the local database, one method for each kind of DAO.
 * Every call returns a new instance, and the factory caches nothing and has no fields, so two
 * calls never share an object.
 */
package com.norralix.aiww2017.dao;

//FACTORY METHOD para crear los DAO

public class DAOFactory {

    public AttendeeDAOImplem createAttendeeDAO() {
        return new AttendeeDAOImplem();
    }

    public MeetmapDAOImplem createMeetmapDAO() {
        return new MeetmapDAOImplem();
    }

    public RolesDAOImplem createRolesDAO() {
        return new RolesDAOImplem();
    }

    public CatAgendaDAOImplem createCatAgendaDAOImplem() {
        return new CatAgendaDAOImplem();
    }

    public AgendaDAOImplem createAgendaDAOImplem() {
        return new AgendaDAOImplem();
    }

    /**
     * Most of these creators name the type they return, but createAttendeeMessagesDAOImplem
     * returns an AttendeeChatsDAOImplem.
     */
    public MessagesDAOImplem createMessageDAOImplem() { return new MessagesDAOImplem();}

    public BoardsDAOImplem createBoardsDAOImplem() { return new BoardsDAOImplem();}

    public BoardsMessagesDAOImplem createBoardsMessagesDAOImplem() {return new BoardsMessagesDAOImplem();}

    public AttendeeChatsDAOImplem createAttendeeMessagesDAOImplem() {return new AttendeeChatsDAOImplem();}

    public EventsDAOImplem createEventsDAOImplem() {return new EventsDAOImplem();}

    public MenuDAOImplem createMenuDAOImplem() {return new MenuDAOImplem();}

    public DocumentsDAOImplem createDocumentsDAOImplem() {return new DocumentsDAOImplem();}

    public SurveysDAOImplem createSurveysDAOImplem() {return new SurveysDAOImplem();}

    public CatSponsorDAOImplem createCatSponsorsDAOImplem() {return new CatSponsorDAOImplem();}

    public NotisDAOImplem createNotisDAOImplem() {return new NotisDAOImplem();}

    /**
     * This method's name does not match its type: it returns a LeadsDAOImplem.
     */
    public LeadsDAOImplem createScannerDAOImplem() {return new LeadsDAOImplem(); }

    public DocumentsFolderDAOImplem createDocumentsFolderDAOImplem() {return new DocumentsFolderDAOImplem();}

    public MeetingsDAOImplem createMeetingsDAOImplem() {return new MeetingsDAOImplem();}
}
