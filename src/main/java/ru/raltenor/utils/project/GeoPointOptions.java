package ru.raltenor.utils.project;

public final class GeoPointOptions
{
    public GeoPointOptions()
    {

    }

    /**
     * Copy constructor; it copies every field, including atmCashIn and atmCashOut.
     */
    public GeoPointOptions( GeoPointOptions options )
    {
        offices = options.offices;
        atmCashIn = options.atmCashIn;
        atmCashOut = options.atmCashOut;
        terminals = options.terminals;
        atms = options.atms;
        atmsWithCachIn = options.atmsWithCachIn;
        officesIsOpen = options.officesIsOpen;
        atmsIsOpen = options.atmsIsOpen;
        terminalsOpen = options.terminalsOpen;
    }

    /**
     * Проверить на Null и эквивалентность двух экземпляров настроек
     *
     * @param searchOptions1 - {@link GeoPointOptions}
     * @param searchOptions2 - {@link GeoPointOptions}
     *
     * @return true если экземпляры настроек не Null и эквивалентны
     */
    public static boolean isEqualGeoPointOptions( GeoPointOptions searchOptions1, GeoPointOptions searchOptions2 )
    {
        // Two null options are treated as not equal.
        return ( searchOptions1 != null && searchOptions2 != null ) && searchOptions1.equals( searchOptions2 );
    }

    public final boolean isGeoPointOptions( Object otherObject )
    {
        if ( otherObject == null )
        {
            return false;
        }
        return otherObject instanceof GeoPointOptions;
    }

    @Override
    public boolean equals( Object otherObject )
    {
        if ( !isGeoPointOptions( otherObject ) )
        {
            return false;
        }

        GeoPointOptions o = ( GeoPointOptions ) otherObject;
        // atmCashIn and atmCashOut are compared along with the other fields.
        // hashCode is not overridden to match.
        return offices == o.offices
                && atmCashIn == o.atmCashIn
                && atmCashOut == o.atmCashOut
                && atms == o.atms
                && atmsWithCachIn == o.atmsWithCachIn
                && officesIsOpen == o.officesIsOpen
                && atmsIsOpen == o.atmsIsOpen
                && terminals == o.terminals
                && terminalsOpen == o.terminalsOpen;
    }

    // Office
    /**
     * Показать фильтр Офисы
     */
    public boolean offices = true;
    // ATMs
    /**
     * Фильтр банкоматов с функцией внесения наличных
     */
    public boolean atmCashIn = true;
    /**
     * Фильтр банкоматов с функцией выдачи наличных
     */
    public boolean atmCashOut = true;

    // Terminals
    public boolean terminals = true;
    /**
     * Still copied and compared, so changing it affects equals.
     */
    @Deprecated
    public boolean atms = true;
    @Deprecated
    public boolean atmsWithCachIn = true;
    public boolean officesIsOpen = false;
    public boolean atmsIsOpen = false;
    public boolean terminalsOpen = false;
}
