package com.dalrevo.ucs.vsm.proto;

/**
 * This holder only groups the enum types of the definitions file. The private constructor keeps it
 * from being instantiated.
 */
public final class VsmDefinitionsProto {
    /**
     * The constructor is private so the class stays a pure namespace.
     */
    private VsmDefinitionsProto() {
    }

    public enum Peer_type
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     *   Server.
     * </pre>
     *
     * <code>PEER_TYPE_SERVER = 0;</code>
     */
      PEER_TYPE_SERVER(0),
      /**
       * <pre>
       *   VSM SDK.
       * </pre>
       *
       * <code>PEER_TYPE_VSM = 1;</code>
       */
        PEER_TYPE_VSM(1),
        /**
         * <code>PEER_TYPE_VSM_ANDROID = 2;</code>
         */
          PEER_TYPE_VSM_ANDROID(2),
          /**
           * <code>PEER_TYPE_VSM_IOS = 3;</code>
           */
            PEER_TYPE_VSM_IOS(3),
            ;

        /**
         * <pre>
         *   Server.
         * </pre>
         *
         * <code>PEER_TYPE_SERVER = 0;</code>
         */
        public static final int PEER_TYPE_SERVER_VALUE = 0;
        /**
         * <pre>
         *   VSM SDK.
         * </pre>
         *
         * <code>PEER_TYPE_VSM = 1;</code>
         */
        public static final int PEER_TYPE_VSM_VALUE = 1;
        /**
         * <code>PEER_TYPE_VSM_ANDROID = 2;</code>
         */
        public static final int PEER_TYPE_VSM_ANDROID_VALUE = 2;
        /**
         * <code>PEER_TYPE_VSM_IOS = 3;</code>
         */
        public static final int PEER_TYPE_VSM_IOS_VALUE = 3;


        /**
         * This returns the number sent on the wire for this peer type.
         */
        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Peer_type valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Peer_type forNumber(int value) {
            // Any number other than 0 to 3 returns null. Callers receiving a peer type must handle
            // null before using the result.
            switch (value) {
                case 0:
                    return PEER_TYPE_SERVER;
                case 1:
                    return PEER_TYPE_VSM;
                case 2:
                    return PEER_TYPE_VSM_ANDROID;
                case 3:
                    return PEER_TYPE_VSM_IOS;
                default:
                    // Null, not an exception, marks an unknown peer type number.
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Peer_type>
        internalGetValueMap() {
            return internalValueMap;
        }
        /**
         * The runtime uses this map to resolve parsed numbers. It returns null for anything
         * forNumber does not know.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Peer_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Peer_type>() {
            @Override
            public Peer_type findValueByNumber(int number) {
                return Peer_type.forNumber(number);
            }
          };

        /**
         * This is the wire number, fixed at construction.
         */
        private final int value;

        private Peer_type(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:peer_type)
    }

    /**
     * <pre>
     *   Status code.
     * </pre>
     *
     * Protobuf enum {@code status_code}
     */
    public enum Status_code
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     *   Success
     * </pre>
     *
     * <code>STATUS_OK = 0;</code>
     */
      STATUS_OK(0),
      /**
       * <pre>
       *   Failed
       * </pre>
       *
       * <code>STATUS_FAILED = 1;</code>
       */
        STATUS_FAILED(1),
        /**
         * <pre>
         *   Invalid command
         * </pre>
         *
         * <code>STATUS_INVALID_COMMAND = 2;</code>
         */
          STATUS_INVALID_COMMAND(2),
          /**
           * <pre>
           *   Invalid parameter
           * </pre>
           *
           * <code>STATUS_INVALID_PARAM = 3;</code>
           */
            STATUS_INVALID_PARAM(3),
            /**
             * <pre>
             *   Invalid session ID
             * </pre>
             *
             * <code>STATUS_INVALID_SESSION_ID = 4;</code>
             */
              STATUS_INVALID_SESSION_ID(4),
              /**
               * <pre>
               *   Operation is in progress (a previous command is already in progress)
               * </pre>
               *
               * <code>STATUS_IN_PROGRESS = 5;</code>
               */
                STATUS_IN_PROGRESS(5),
                /**
                 * <pre>
                 *   New session setup failed, altimeter selection is required
                 * </pre>
                 *
                 * <code>STATUS_ALTIMETER_REQUIRED = 6;</code>
                 */
                  STATUS_ALTIMETER_REQUIRED(6),
                  /**
                   * <pre>
                   *   New session setup failed, the device fw does not match the license
                   * </pre>
                   *
                   * <code>STATUS_LICENSE_CONSTRAINT = 7;</code>
                   */
                    STATUS_LICENSE_CONSTRAINT(7),
                    ;

        /**
         * <pre>
         *   Success
         * </pre>
         *
         * <code>STATUS_OK = 0;</code>
         */
        public static final int STATUS_OK_VALUE = 0;
        /**
         * <pre>
         *   Failed
         * </pre>
         *
         * <code>STATUS_FAILED = 1;</code>
         */
        public static final int STATUS_FAILED_VALUE = 1;
        /**
         * <pre>
         *   Invalid command
         * </pre>
         *
         * <code>STATUS_INVALID_COMMAND = 2;</code>
         */
        public static final int STATUS_INVALID_COMMAND_VALUE = 2;
        /**
         * <pre>
         *   Invalid parameter
         * </pre>
         *
         * <code>STATUS_INVALID_PARAM = 3;</code>
         */
        public static final int STATUS_INVALID_PARAM_VALUE = 3;
        /**
         * <pre>
         *   Invalid session ID
         * </pre>
         *
         * <code>STATUS_INVALID_SESSION_ID = 4;</code>
         */
        public static final int STATUS_INVALID_SESSION_ID_VALUE = 4;
        /**
         * <pre>
         *   Operation is in progress (a previous command is already in progress)
         * </pre>
         *
         * <code>STATUS_IN_PROGRESS = 5;</code>
         */
        public static final int STATUS_IN_PROGRESS_VALUE = 5;
        /**
         * <pre>
         *   New session setup failed, altimeter selection is required
         * </pre>
         *
         * <code>STATUS_ALTIMETER_REQUIRED = 6;</code>
         */
        public static final int STATUS_ALTIMETER_REQUIRED_VALUE = 6;
        /**
         * <pre>
         *   New session setup failed, the device fw does not match the license
         * </pre>
         *
         * <code>STATUS_LICENSE_CONSTRAINT = 7;</code>
         */
        public static final int STATUS_LICENSE_CONSTRAINT_VALUE = 7;


        /**
         * This returns the status number as sent on the wire.
         */
        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Status_code valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Status_code forNumber(int value) {
            // Numbers 0 to 7 map one to one. Any other status number returns null, so an unknown
            // status from a peer cannot be mistaken for STATUS_OK.
            switch (value) {
                case 0:
                    return STATUS_OK;
                case 1:
                    return STATUS_FAILED;
                case 2:
                    return STATUS_INVALID_COMMAND;
                case 3:
                    return STATUS_INVALID_PARAM;
                case 4:
                    return STATUS_INVALID_SESSION_ID;
                case 5:
                    return STATUS_IN_PROGRESS;
                case 6:
                    return STATUS_ALTIMETER_REQUIRED;
                case 7:
                    return STATUS_LICENSE_CONSTRAINT;
                default:
                    // Null here means an unrecognized status code. Treating it as success would be
                    // wrong, since STATUS_OK is only number 0.
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Status_code>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Status_code> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Status_code>() {
            @Override
            public Status_code findValueByNumber(int number) {
                return Status_code.forNumber(number);
            }
          };

        private final int value;

        private Status_code(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:status_code)
    }

    /**
     * <pre>
     *   Severity code.
     * </pre>
     *
     * Protobuf enum {@code severity_code}
     */
    public enum Severity_code
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     *   Information
     * </pre>
     *
     * <code>SEVERITY_INF = 0;</code>
     */
      SEVERITY_INF(0),
      /**
       * <pre>
       *   Warning
       * </pre>
       *
       * <code>SEVERITY_WARN = 1;</code>
       */
        SEVERITY_WARN(1),
        /**
         * <pre>
         *   Error
         * </pre>
         *
         * <code>SEVERITY_ERR = 2;</code>
         */
          SEVERITY_ERR(2),
          ;

        /**
         * <pre>
         *   Information
         * </pre>
         *
         * <code>SEVERITY_INF = 0;</code>
         */
        public static final int SEVERITY_INF_VALUE = 0;
        /**
         * <pre>
         *   Warning
         * </pre>
         *
         * <code>SEVERITY_WARN = 1;</code>
         */
        public static final int SEVERITY_WARN_VALUE = 1;
        /**
         * <pre>
         *   Error
         * </pre>
         *
         * <code>SEVERITY_ERR = 2;</code>
         */
        public static final int SEVERITY_ERR_VALUE = 2;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Severity_code valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Severity_code forNumber(int value) {
            // Only numbers 0 to 2 are known severities. Anything else returns null.
            switch (value) {
                case 0:
                    return SEVERITY_INF;
                case 1:
                    return SEVERITY_WARN;
                case 2:
                    return SEVERITY_ERR;
                default:
                    // An unknown severity yields null rather than a default level.
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Severity_code>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Severity_code> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Severity_code>() {
            @Override
            public Severity_code findValueByNumber(int number) {
                return Severity_code.forNumber(number);
            }
          };

        private final int value;

        private Severity_code(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:severity_code)
    }

    /**
     * <pre>
     *   Vehicle type.
     * </pre>
     *
     * Protobuf enum {@code vehicle_type}
     */
    public enum Vehicle_type
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * The entries carry no doc comments. The numbers 0 to 4 in the constructor calls are the
       * wire values and must match the constants and forNumber below.
       */
      VEHICLE_TYPE_GROUND(0),
      VEHICLE_TYPE_FIXED_WING(1),
        VEHICLE_TYPE_MULTICOPTER(2),
          VEHICLE_TYPE_HELICOPTER(3),
            VEHICLE_TYPE_VTOL(4),
            ;

        /**
         * <code>VEHICLE_TYPE_GROUND = 0;</code>
         */
        public static final int VEHICLE_TYPE_GROUND_VALUE = 0;
        /**
         * <code>VEHICLE_TYPE_FIXED_WING = 1;</code>
         */
        public static final int VEHICLE_TYPE_FIXED_WING_VALUE = 1;
        /**
         * <code>VEHICLE_TYPE_MULTICOPTER = 2;</code>
         */
        public static final int VEHICLE_TYPE_MULTICOPTER_VALUE = 2;
        /**
         * <code>VEHICLE_TYPE_HELICOPTER = 3;</code>
         */
        public static final int VEHICLE_TYPE_HELICOPTER_VALUE = 3;
        /**
         * <code>VEHICLE_TYPE_VTOL = 4;</code>
         */
        public static final int VEHICLE_TYPE_VTOL_VALUE = 4;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Vehicle_type valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Vehicle_type forNumber(int value) {
            // Numbers 0 to 4 map directly. Other numbers return null.
            switch (value) {
                case 0:
                    return VEHICLE_TYPE_GROUND;
                case 1:
                    return VEHICLE_TYPE_FIXED_WING;
                case 2:
                    return VEHICLE_TYPE_MULTICOPTER;
                case 3:
                    return VEHICLE_TYPE_HELICOPTER;
                case 4:
                    return VEHICLE_TYPE_VTOL;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Vehicle_type>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Vehicle_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Vehicle_type>() {
            @Override
            public Vehicle_type findValueByNumber(int number) {
                return Vehicle_type.forNumber(number);
            }
          };

        private final int value;

        private Vehicle_type(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:vehicle_type)
    }

    /**
     * Protobuf enum {@code meta_value}
     */
    public enum Meta_value
        implements com.google.protobuf.Internal.EnumLite {
        /**
         * This is the sole member, so its number 0 is also the proto3 default for any field of
         * this type.
         */
        META_VALUE_NA(0),
        ;

        /**
         * The number of the only entry. A field of this type that is left unset reads back as this
         * value.
         */
        public static final int META_VALUE_NA_VALUE = 0;


        @Override
        public final int getNumber() {
          return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Meta_value valueOf(int value) {
          return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Meta_value forNumber(int value) {
            // Zero is the only defined number. Every other input, including any value a peer might
            // add later, yields null.
            switch (value) {
                case 0: return META_VALUE_NA;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Meta_value>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Meta_value> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Meta_value>() {
            @Override
            public Meta_value findValueByNumber(int number) {
              return Meta_value.forNumber(number);
            }
          };

        private final int value;

        private Meta_value(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:meta_value)
    }

    /**
     * <pre>
     *   Vehicle system type identifier.
     * </pre>
     *
     * Protobuf enum {@code subsystem_type}
     */
    public enum Subsystem_type
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>SUBSYSTEM_TYPE_USER = 0;</code>
     */
      SUBSYSTEM_TYPE_USER(0),
      /**
       * <code>SUBSYSTEM_TYPE_FLIGHT_CONTROLLER = 1;</code>
       */
        SUBSYSTEM_TYPE_FLIGHT_CONTROLLER(1),
        /**
         * <code>SUBSYSTEM_TYPE_GIMBAL = 2;</code>
         */
          SUBSYSTEM_TYPE_GIMBAL(2),
          /**
           * <code>SUBSYSTEM_TYPE_CAMERA = 3;</code>
           */
            SUBSYSTEM_TYPE_CAMERA(3),
            /**
             * <code>SUBSYSTEM_TYPE_ADSB_TRANSPONDER = 4;</code>
             */
              SUBSYSTEM_TYPE_ADSB_TRANSPONDER(4),
              /**
               * <code>SUBSYSTEM_TYPE_WINCH = 5;</code>
               */
                SUBSYSTEM_TYPE_WINCH(5),
                /**
                 * <code>SUBSYSTEM_TYPE_HANGAR = 6;</code>
                 */
                  SUBSYSTEM_TYPE_HANGAR(6),
                  /**
                   * <code>SUBSYSTEM_TYPE_GPR = 7;</code>
                   */
                    SUBSYSTEM_TYPE_GPR(7),
                    /**
                     * <code>SUBSYSTEM_TYPE_ADSB_RECEIVER = 8;</code>
                     */
                      SUBSYSTEM_TYPE_ADSB_RECEIVER(8),
                      /**
                       * <code>SUBSYSTEM_TYPE_ADSB_VEHICLE = 9;</code>
                       */
                        SUBSYSTEM_TYPE_ADSB_VEHICLE(9),
                        /**
                         * <code>SUBSYSTEM_TYPE_WEATHER_STATION = 10;</code>
                         */
                          SUBSYSTEM_TYPE_WEATHER_STATION(10),
                          /**
                           * <code>SUBSYSTEM_TYPE_VSM = 11;</code>
                           */
                            SUBSYSTEM_TYPE_VSM(11),
                            /**
                             * <code>SUBSYSTEM_TYPE_LIDAR = 12;</code>
                             */
                              SUBSYSTEM_TYPE_LIDAR(12),
                              /**
                               * <code>SUBSYSTEM_TYPE_RANGEFINDER = 13;</code>
                               */
                                SUBSYSTEM_TYPE_RANGEFINDER(13),
                                ;

        /**
         * <code>SUBSYSTEM_TYPE_USER = 0;</code>
         */
        public static final int SUBSYSTEM_TYPE_USER_VALUE = 0;
        /**
         * <code>SUBSYSTEM_TYPE_FLIGHT_CONTROLLER = 1;</code>
         */
        public static final int SUBSYSTEM_TYPE_FLIGHT_CONTROLLER_VALUE = 1;
        /**
         * <code>SUBSYSTEM_TYPE_GIMBAL = 2;</code>
         */
        public static final int SUBSYSTEM_TYPE_GIMBAL_VALUE = 2;
        /**
         * <code>SUBSYSTEM_TYPE_CAMERA = 3;</code>
         */
        public static final int SUBSYSTEM_TYPE_CAMERA_VALUE = 3;
        /**
         * <code>SUBSYSTEM_TYPE_ADSB_TRANSPONDER = 4;</code>
         */
        public static final int SUBSYSTEM_TYPE_ADSB_TRANSPONDER_VALUE = 4;
        /**
         * <code>SUBSYSTEM_TYPE_WINCH = 5;</code>
         */
        public static final int SUBSYSTEM_TYPE_WINCH_VALUE = 5;
        /**
         * <code>SUBSYSTEM_TYPE_HANGAR = 6;</code>
         */
        public static final int SUBSYSTEM_TYPE_HANGAR_VALUE = 6;
        /**
         * <code>SUBSYSTEM_TYPE_GPR = 7;</code>
         */
        public static final int SUBSYSTEM_TYPE_GPR_VALUE = 7;
        /**
         * <code>SUBSYSTEM_TYPE_ADSB_RECEIVER = 8;</code>
         */
        public static final int SUBSYSTEM_TYPE_ADSB_RECEIVER_VALUE = 8;
        /**
         * <code>SUBSYSTEM_TYPE_ADSB_VEHICLE = 9;</code>
         */
        public static final int SUBSYSTEM_TYPE_ADSB_VEHICLE_VALUE = 9;
        /**
         * <code>SUBSYSTEM_TYPE_WEATHER_STATION = 10;</code>
         */
        public static final int SUBSYSTEM_TYPE_WEATHER_STATION_VALUE = 10;
        /**
         * <code>SUBSYSTEM_TYPE_VSM = 11;</code>
         */
        public static final int SUBSYSTEM_TYPE_VSM_VALUE = 11;
        /**
         * <code>SUBSYSTEM_TYPE_LIDAR = 12;</code>
         */
        public static final int SUBSYSTEM_TYPE_LIDAR_VALUE = 12;
        /**
         * <code>SUBSYSTEM_TYPE_RANGEFINDER = 13;</code>
         */
        public static final int SUBSYSTEM_TYPE_RANGEFINDER_VALUE = 13;


        @Override
        public final int getNumber() {
          return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Subsystem_type valueOf(int value) {
          return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Subsystem_type forNumber(int value) {
            // Numbers 0 to 13 map contiguously. Anything else returns null.
            switch (value) {
                case 0: return SUBSYSTEM_TYPE_USER;
                case 1: return SUBSYSTEM_TYPE_FLIGHT_CONTROLLER;
                case 2: return SUBSYSTEM_TYPE_GIMBAL;
                case 3: return SUBSYSTEM_TYPE_CAMERA;
                case 4: return SUBSYSTEM_TYPE_ADSB_TRANSPONDER;
                case 5: return SUBSYSTEM_TYPE_WINCH;
                case 6: return SUBSYSTEM_TYPE_HANGAR;
                case 7: return SUBSYSTEM_TYPE_GPR;
                case 8: return SUBSYSTEM_TYPE_ADSB_RECEIVER;
                case 9: return SUBSYSTEM_TYPE_ADSB_VEHICLE;
                case 10: return SUBSYSTEM_TYPE_WEATHER_STATION;
                case 11: return SUBSYSTEM_TYPE_VSM;
                case 12: return SUBSYSTEM_TYPE_LIDAR;
                case 13: return SUBSYSTEM_TYPE_RANGEFINDER;
                // A subsystem number added on the other side after 13 arrives here as null.
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Subsystem_type>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Subsystem_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Subsystem_type>() {
            @Override
            public Subsystem_type findValueByNumber(int number) {
              return Subsystem_type.forNumber(number);
            }
          };

        private final int value;

        private Subsystem_type(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:subsystem_type)
    }

    /**
     * Protobuf enum {@code device_type}
     */
    public enum Device_type
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>DEVICE_TYPE_VEHICLE = 0;</code>
     */
      DEVICE_TYPE_VEHICLE(0),
      /**
       * <code>DEVICE_TYPE_VEHICLE_COMMAND_PROCESSOR = 1;</code>
       */
        DEVICE_TYPE_VEHICLE_COMMAND_PROCESSOR(1),
        /**
         * <code>DEVICE_TYPE_ADSB_RECEIVER = 2;</code>
         */
          DEVICE_TYPE_ADSB_RECEIVER(2),
          /**
           * <code>DEVICE_TYPE_ADSB_VEHICLE = 3;</code>
           */
            DEVICE_TYPE_ADSB_VEHICLE(3),
            /**
             * <code>DEVICE_TYPE_RTK_BASE_STATION = 4;</code>
             */
              DEVICE_TYPE_RTK_BASE_STATION(4),
              ;

        /**
         * <code>DEVICE_TYPE_VEHICLE = 0;</code>
         */
        public static final int DEVICE_TYPE_VEHICLE_VALUE = 0;
        /**
         * <code>DEVICE_TYPE_VEHICLE_COMMAND_PROCESSOR = 1;</code>
         */
        public static final int DEVICE_TYPE_VEHICLE_COMMAND_PROCESSOR_VALUE = 1;
        /**
         * <code>DEVICE_TYPE_ADSB_RECEIVER = 2;</code>
         */
        public static final int DEVICE_TYPE_ADSB_RECEIVER_VALUE = 2;
        /**
         * <code>DEVICE_TYPE_ADSB_VEHICLE = 3;</code>
         */
        public static final int DEVICE_TYPE_ADSB_VEHICLE_VALUE = 3;
        /**
         * <code>DEVICE_TYPE_RTK_BASE_STATION = 4;</code>
         */
        public static final int DEVICE_TYPE_RTK_BASE_STATION_VALUE = 4;


        @Override
        public final int getNumber() {
          return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Device_type valueOf(int value) {
          return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Device_type forNumber(int value) {
            // Numbers 0 to 4 map directly. Other numbers return null.
            switch (value) {
                case 0: return DEVICE_TYPE_VEHICLE;
                case 1: return DEVICE_TYPE_VEHICLE_COMMAND_PROCESSOR;
                case 2: return DEVICE_TYPE_ADSB_RECEIVER;
                case 3: return DEVICE_TYPE_ADSB_VEHICLE;
                case 4: return DEVICE_TYPE_RTK_BASE_STATION;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Device_type>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Device_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Device_type>() {
            @Override
            public Device_type findValueByNumber(int number) {
              return Device_type.forNumber(number);
            }
          };

        private final int value;

        private Device_type(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:device_type)
    }

    /**
     * Protobuf enum {@code gps_fix_type}
     */
    public enum Gps_fix_type
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>GPS_FIX_TYPE_NONE = 0;</code>
     */
      GPS_FIX_TYPE_NONE(0),
      /**
       * <code>GPS_FIX_TYPE_2D = 1;</code>
       */
        GPS_FIX_TYPE_2D(1),
        /**
         * <code>GPS_FIX_TYPE_3D = 2;</code>
         */
          GPS_FIX_TYPE_3D(2),
          /**
           * <code>GPS_FIX_TYPE_DIFF = 3;</code>
           */
            GPS_FIX_TYPE_DIFF(3),
            /**
             * <code>GPS_FIX_TYPE_RTK_FIXED = 4;</code>
             */
              GPS_FIX_TYPE_RTK_FIXED(4),
              /**
               * <code>GPS_FIX_TYPE_RTK_FLOAT = 5;</code>
               */
                GPS_FIX_TYPE_RTK_FLOAT(5),
                ;

        /**
         * <code>GPS_FIX_TYPE_NONE = 0;</code>
         */
        public static final int GPS_FIX_TYPE_NONE_VALUE = 0;
        /**
         * <code>GPS_FIX_TYPE_2D = 1;</code>
         */
        public static final int GPS_FIX_TYPE_2D_VALUE = 1;
        /**
         * <code>GPS_FIX_TYPE_3D = 2;</code>
         */
        public static final int GPS_FIX_TYPE_3D_VALUE = 2;
        /**
         * <code>GPS_FIX_TYPE_DIFF = 3;</code>
         */
        public static final int GPS_FIX_TYPE_DIFF_VALUE = 3;
        /**
         * <code>GPS_FIX_TYPE_RTK_FIXED = 4;</code>
         */
        public static final int GPS_FIX_TYPE_RTK_FIXED_VALUE = 4;
        /**
         * <code>GPS_FIX_TYPE_RTK_FLOAT = 5;</code>
         */
        public static final int GPS_FIX_TYPE_RTK_FLOAT_VALUE = 5;


        @Override
        public final int getNumber() {
          return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Gps_fix_type valueOf(int value) {
          return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Gps_fix_type forNumber(int value) {
            // Fix types 0 to 5 map directly. Other numbers return null, which is distinct from
            // GPS_FIX_TYPE_NONE (0).
            switch (value) {
                case 0: return GPS_FIX_TYPE_NONE;
                case 1: return GPS_FIX_TYPE_2D;
                case 2: return GPS_FIX_TYPE_3D;
                case 3: return GPS_FIX_TYPE_DIFF;
                case 4: return GPS_FIX_TYPE_RTK_FIXED;
                case 5: return GPS_FIX_TYPE_RTK_FLOAT;
                // Null means an unknown fix type, not the absence of a fix. GPS_FIX_TYPE_NONE is
                // the explicit no-fix value.
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Gps_fix_type>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Gps_fix_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Gps_fix_type>() {
            @Override
            public Gps_fix_type findValueByNumber(int number) {
              return Gps_fix_type.forNumber(number);
            }
          };

        private final int value;

        private Gps_fix_type(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:gps_fix_type)
    }

    /**
     * Protobuf enum {@code control_mode}
     */
    public enum Control_mode
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>CONTROL_MODE_MANUAL = 0;</code>
     */
      CONTROL_MODE_MANUAL(0),
      /**
       * <code>CONTROL_MODE_AUTO = 1;</code>
       */
        CONTROL_MODE_AUTO(1),
        /**
         * <code>CONTROL_MODE_CLICK_GO = 2;</code>
         */
          CONTROL_MODE_CLICK_GO(2),
          /**
           * <code>CONTROL_MODE_JOYSTICK = 3;</code>
           */
            CONTROL_MODE_JOYSTICK(3),
            /**
             * <code>CONTROL_MODE_ACTIVE_TRACK = 4;</code>
             */
              CONTROL_MODE_ACTIVE_TRACK(4),
              /**
               * <code>CONTROL_MODE_FIGURE = 5;</code>
               */
                CONTROL_MODE_FIGURE(5),
                ;

        /**
         * <code>CONTROL_MODE_MANUAL = 0;</code>
         */
        public static final int CONTROL_MODE_MANUAL_VALUE = 0;
        /**
         * <code>CONTROL_MODE_AUTO = 1;</code>
         */
        public static final int CONTROL_MODE_AUTO_VALUE = 1;
        /**
         * <code>CONTROL_MODE_CLICK_GO = 2;</code>
         */
        public static final int CONTROL_MODE_CLICK_GO_VALUE = 2;
        /**
         * <code>CONTROL_MODE_JOYSTICK = 3;</code>
         */
        public static final int CONTROL_MODE_JOYSTICK_VALUE = 3;
        /**
         * <code>CONTROL_MODE_ACTIVE_TRACK = 4;</code>
         */
        public static final int CONTROL_MODE_ACTIVE_TRACK_VALUE = 4;
        /**
         * <code>CONTROL_MODE_FIGURE = 5;</code>
         */
        public static final int CONTROL_MODE_FIGURE_VALUE = 5;


        @Override
        public final int getNumber() {
          return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Control_mode valueOf(int value) {
          return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Control_mode forNumber(int value) {
            // Modes 0 to 5 map directly. Other numbers return null.
            switch (value) {
                case 0: return CONTROL_MODE_MANUAL;
                case 1: return CONTROL_MODE_AUTO;
                case 2: return CONTROL_MODE_CLICK_GO;
                case 3: return CONTROL_MODE_JOYSTICK;
                case 4: return CONTROL_MODE_ACTIVE_TRACK;
                case 5: return CONTROL_MODE_FIGURE;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Control_mode>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Control_mode> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Control_mode>() {
            @Override
            public Control_mode findValueByNumber(int number) {
              return Control_mode.forNumber(number);
            }
          };

        private final int value;

        private Control_mode(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:control_mode)
    }

    /**
     * Protobuf enum {@code flight_mode}
     */
    public enum Flight_mode
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     * default execution of pre-loaded mission waypoints
     * </pre>
     *
     * <code>FLIGHT_MODE_WAYPOINTS = 0;</code>
     */
      FLIGHT_MODE_WAYPOINTS(0),
      /**
       * <pre>
       * "return to home" mode
       * </pre>
       *
       * <code>FLIGHT_MODE_RTH = 1;</code>
       */
        FLIGHT_MODE_RTH(1),
        /**
         * <pre>
         * "return to land" mode
         * </pre>
         *
         * <code>FLIGHT_MODE_LAND = 2;</code>
         */
          FLIGHT_MODE_LAND(2),
          /**
           * <code>FLIGHT_MODE_TAKEOFF = 3;</code>
           */
            FLIGHT_MODE_TAKEOFF(3),
            /**
             * <pre>
             * hover
             * </pre>
             *
             * <code>FLIGHT_MODE_HOLD = 4;</code>
             */
              FLIGHT_MODE_HOLD(4),
              /**
               * <pre>
               * fly certain figure
               * </pre>
               *
               * <code>FLIGHT_MODE_FIGURE = 5;</code>
               */
                FLIGHT_MODE_FIGURE(5),
                ;

        /**
         * <pre>
         * default execution of pre-loaded mission waypoints
         * </pre>
         *
         * <code>FLIGHT_MODE_WAYPOINTS = 0;</code>
         */
        public static final int FLIGHT_MODE_WAYPOINTS_VALUE = 0;
        /**
         * <pre>
         * "return to home" mode
         * </pre>
         *
         * <code>FLIGHT_MODE_RTH = 1;</code>
         */
        public static final int FLIGHT_MODE_RTH_VALUE = 1;
        /**
         * <pre>
         * "return to land" mode
         * </pre>
         *
         * <code>FLIGHT_MODE_LAND = 2;</code>
         */
        public static final int FLIGHT_MODE_LAND_VALUE = 2;
        /**
         * <code>FLIGHT_MODE_TAKEOFF = 3;</code>
         */
        public static final int FLIGHT_MODE_TAKEOFF_VALUE = 3;
        /**
         * <pre>
         * hover
         * </pre>
         *
         * <code>FLIGHT_MODE_HOLD = 4;</code>
         */
        public static final int FLIGHT_MODE_HOLD_VALUE = 4;
        /**
         * <pre>
         * fly certain figure
         * </pre>
         *
         * <code>FLIGHT_MODE_FIGURE = 5;</code>
         */
        public static final int FLIGHT_MODE_FIGURE_VALUE = 5;


        @Override
        public final int getNumber() {
          return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Flight_mode valueOf(int value) {
          return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Flight_mode forNumber(int value) {
            // Modes 0 to 5 map directly. Other numbers return null.
            switch (value) {
                // Number 0 is also the value an unset field reads as, so an absent flight mode
                // looks like FLIGHT_MODE_WAYPOINTS.
                case 0: return FLIGHT_MODE_WAYPOINTS;
                case 1: return FLIGHT_MODE_RTH;
                case 2: return FLIGHT_MODE_LAND;
                case 3: return FLIGHT_MODE_TAKEOFF;
                case 4: return FLIGHT_MODE_HOLD;
                case 5: return FLIGHT_MODE_FIGURE;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Flight_mode>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Flight_mode> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Flight_mode>() {
            @Override
            public Flight_mode findValueByNumber(int number) {
              return Flight_mode.forNumber(number);
            }
          };

        private final int value;

        private Flight_mode(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:flight_mode)
    }

    /**
     * <pre>
     *   Autopilot status. Can be used to outline emergency/service modes.
     * </pre>
     *
     * Protobuf enum {@code autopilot_status}
     */
    public enum Autopilot_status
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>AUTOPILOT_STATUS_STANDBY = 0;</code>
     */
      AUTOPILOT_STATUS_STANDBY(0),
      /**
       * <code>AUTOPILOT_STATUS_ACTIVE = 1;</code>
       */
        AUTOPILOT_STATUS_ACTIVE(1),
        /**
         * <code>AUTOPILOT_STATUS_CRITICAL = 2;</code>
         */
          AUTOPILOT_STATUS_CRITICAL(2),
          /**
           * <code>AUTOPILOT_STATUS_EMERGENCY = 3;</code>
           */
            AUTOPILOT_STATUS_EMERGENCY(3),
            ;

        /**
         * <code>AUTOPILOT_STATUS_STANDBY = 0;</code>
         */
        public static final int AUTOPILOT_STATUS_STANDBY_VALUE = 0;
        /**
         * <code>AUTOPILOT_STATUS_ACTIVE = 1;</code>
         */
        public static final int AUTOPILOT_STATUS_ACTIVE_VALUE = 1;
        /**
         * <code>AUTOPILOT_STATUS_CRITICAL = 2;</code>
         */
        public static final int AUTOPILOT_STATUS_CRITICAL_VALUE = 2;
        /**
         * <code>AUTOPILOT_STATUS_EMERGENCY = 3;</code>
         */
        public static final int AUTOPILOT_STATUS_EMERGENCY_VALUE = 3;


        @Override
        public final int getNumber() {
          return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Autopilot_status valueOf(int value) {
          return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Autopilot_status forNumber(int value) {
            // Statuses 0 to 3 map directly. Other numbers return null.
            switch (value) {
                case 0: return AUTOPILOT_STATUS_STANDBY;
                case 1: return AUTOPILOT_STATUS_ACTIVE;
                case 2: return AUTOPILOT_STATUS_CRITICAL;
                case 3: return AUTOPILOT_STATUS_EMERGENCY;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Autopilot_status>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Autopilot_status> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Autopilot_status>() {
            @Override
            public Autopilot_status findValueByNumber(int number) {
              return Autopilot_status.forNumber(number);
            }
          };

        private final int value;

        private Autopilot_status(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:autopilot_status)
    }

    /**
     * Protobuf enum {@code dock_part_status}
     */
    public enum Dock_part_status
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * The numbers 0 to 3 are the wire values. Note that 0 means opened, so an unset field of
       * this type reads as DOCK_PART_OPENED.
       */
      DOCK_PART_OPENED(0),
      DOCK_PART_CLOSED(1),
        DOCK_PART_OPENING(2),
          DOCK_PART_CLOSING(3),
            ;

        /**
         * <code>DOCK_PART_OPENED = 0;</code>
         */
        public static final int DOCK_PART_OPENED_VALUE = 0;
        /**
         * <code>DOCK_PART_CLOSED = 1;</code>
         */
        public static final int DOCK_PART_CLOSED_VALUE = 1;
        /**
         * <code>DOCK_PART_OPENING = 2;</code>
         */
        public static final int DOCK_PART_OPENING_VALUE = 2;
        /**
         * <code>DOCK_PART_CLOSING = 3;</code>
         */
        public static final int DOCK_PART_CLOSING_VALUE = 3;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Dock_part_status valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Dock_part_status forNumber(int value) {
            // Numbers 0 to 3 map directly. Other numbers return null.
            switch (value) {
                case 0:
                    return DOCK_PART_OPENED;
                case 1:
                    return DOCK_PART_CLOSED;
                case 2:
                    return DOCK_PART_OPENING;
                case 3:
                    return DOCK_PART_CLOSING;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Dock_part_status>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Dock_part_status> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Dock_part_status>() {
            @Override
            public Dock_part_status findValueByNumber(int number) {
              return Dock_part_status.forNumber(number);
            }
          };

        private final int value;

        private Dock_part_status(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:dock_part_status)
    }

    /**
     * Protobuf enum {@code adsb_emitter_type}
     */
    public enum Adsb_emitter_type
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>ADSB_EMITTER_TYPE_NO_INFO_A = 0;</code>
     */
      ADSB_EMITTER_TYPE_NO_INFO_A(0),
      /**
       * <code>ADSB_EMITTER_TYPE_LIGHT = 1;</code>
       */
        ADSB_EMITTER_TYPE_LIGHT(1),
        /**
         * <code>ADSB_EMITTER_TYPE_SMALL = 2;</code>
         */
          ADSB_EMITTER_TYPE_SMALL(2),
          /**
           * <code>ADSB_EMITTER_TYPE_LARGE = 3;</code>
           */
            ADSB_EMITTER_TYPE_LARGE(3),
            /**
             * <code>ADSB_EMITTER_TYPE_HIGH_VORTEX_LARGE = 4;</code>
             */
              ADSB_EMITTER_TYPE_HIGH_VORTEX_LARGE(4),
              /**
               * <code>ADSB_EMITTER_TYPE_HEAVY = 5;</code>
               */
                ADSB_EMITTER_TYPE_HEAVY(5),
                /**
                 * <code>ADSB_EMITTER_TYPE_HIGH_PERFORMANCE = 6;</code>
                 */
                  ADSB_EMITTER_TYPE_HIGH_PERFORMANCE(6),
                  /**
                   * <code>ADSB_EMITTER_TYPE_ROTORCRAFT = 7;</code>
                   */
                    ADSB_EMITTER_TYPE_ROTORCRAFT(7),
                    /**
                     * <code>ADSB_EMITTER_TYPE_NO_INFO_B = 8;</code>
                     */
                      ADSB_EMITTER_TYPE_NO_INFO_B(8),
                      /**
                       * <code>ADSB_EMITTER_TYPE_GLIDER_SAILPLANE = 9;</code>
                       */
                        ADSB_EMITTER_TYPE_GLIDER_SAILPLANE(9),
                        /**
                         * <code>ADSB_EMITTER_TYPE_LIGHTER_THAN_AIR = 10;</code>
                         */
                          ADSB_EMITTER_TYPE_LIGHTER_THAN_AIR(10),
                          /**
                           * <code>ADSB_EMITTER_TYPE_SKYDIVER = 11;</code>
                           */
                            ADSB_EMITTER_TYPE_SKYDIVER(11),
                            /**
                             * <code>ADSB_EMITTER_TYPE_ULTRALIGHT_PARAGLIDER = 12;</code>
                             */
                              ADSB_EMITTER_TYPE_ULTRALIGHT_PARAGLIDER(12),
                              /**
                               * <code>ADSB_EMITTER_TYPE_RESERVED_13 = 13;</code>
                               */
                                ADSB_EMITTER_TYPE_RESERVED_13(13),
                                /**
                                 * <code>ADSB_EMITTER_TYPE_UAV = 14;</code>
                                 */
                                  ADSB_EMITTER_TYPE_UAV(14),
                                  /**
                                   * <code>ADSB_EMITTER_TYPE_SPACE_TRANS_ATMOSPHERIC = 15;</code>
                                   */
                                    ADSB_EMITTER_TYPE_SPACE_TRANS_ATMOSPHERIC(15),
                                    /**
                                     * <code>ADSB_EMITTER_TYPE_NO_INFO_C = 16;</code>
                                     */
                                      ADSB_EMITTER_TYPE_NO_INFO_C(16),
                                      /**
                                       * <code>ADSB_EMITTER_TYPE_SURFACE_EMERGENCY = 17;</code>
                                       */
                                        ADSB_EMITTER_TYPE_SURFACE_EMERGENCY(17),
                                        /**
                                         * <code>ADSB_EMITTER_TYPE_SURFACE_SERVICE = 18;</code>
                                         */
                                          ADSB_EMITTER_TYPE_SURFACE_SERVICE(18),
                                          /**
                                           * <code>ADSB_EMITTER_TYPE_POINT_OBSTACLE = 19;</code>
                                           */
                                            ADSB_EMITTER_TYPE_POINT_OBSTACLE(19),
                                            /**
                                             * <code>ADSB_EMITTER_TYPE_CLUSTER_OBSTACLE = 20;</code>
                                             */
                                              ADSB_EMITTER_TYPE_CLUSTER_OBSTACLE(20),
                                              /**
                                               * <code>ADSB_EMITTER_TYPE_LINE_OBSTACLE = 21;</code>
                                               */
                                                ADSB_EMITTER_TYPE_LINE_OBSTACLE(21),
                                                /**
                                                 * <code>ADSB_EMITTER_TYPE_RESERVED_22 = 22;</code>
                                                 */
                                                  ADSB_EMITTER_TYPE_RESERVED_22(22),
                                                  /**
                                                   * <code>ADSB_EMITTER_TYPE_RESERVED_23 = 23;</code>
                                                   */
                                                    ADSB_EMITTER_TYPE_RESERVED_23(23),
                                                    /**
                                                     * <code>ADSB_EMITTER_TYPE_NO_INFO_D = 24;</code>
                                                     */
                                                      ADSB_EMITTER_TYPE_NO_INFO_D(24),
                                                      /**
                                                       * <code>ADSB_EMITTER_TYPE_RESERVED_25 = 25;</code>
                                                       */
                                                        ADSB_EMITTER_TYPE_RESERVED_25(25),
                                                        /**
                                                         * <code>ADSB_EMITTER_TYPE_RESERVED_26 = 26;</code>
                                                         */
                                                          ADSB_EMITTER_TYPE_RESERVED_26(26),
                                                          /**
                                                           * <code>ADSB_EMITTER_TYPE_RESERVED_27 = 27;</code>
                                                           */
                                                            ADSB_EMITTER_TYPE_RESERVED_27(27),
                                                            /**
                                                             * <code>ADSB_EMITTER_TYPE_RESERVED_28 = 28;</code>
                                                             */
                                                              ADSB_EMITTER_TYPE_RESERVED_28(28),
                                                              /**
                                                               * <code>ADSB_EMITTER_TYPE_RESERVED_29 = 29;</code>
                                                               */
                                                                ADSB_EMITTER_TYPE_RESERVED_29(29),
                                                                /**
                                                                 * <code>ADSB_EMITTER_TYPE_RESERVED_30 = 30;</code>
                                                                 */
                                                                  ADSB_EMITTER_TYPE_RESERVED_30(30),
                                                                  /**
                                                                   * <code>ADSB_EMITTER_TYPE_RESERVED_31 = 31;</code>
                                                                   */
                                                                    ADSB_EMITTER_TYPE_RESERVED_31(31),
                                                                    ;

        /**
         * <code>ADSB_EMITTER_TYPE_NO_INFO_A = 0;</code>
         */
        public static final int ADSB_EMITTER_TYPE_NO_INFO_A_VALUE = 0;
        /**
         * <code>ADSB_EMITTER_TYPE_LIGHT = 1;</code>
         */
        public static final int ADSB_EMITTER_TYPE_LIGHT_VALUE = 1;
        /**
         * <code>ADSB_EMITTER_TYPE_SMALL = 2;</code>
         */
        public static final int ADSB_EMITTER_TYPE_SMALL_VALUE = 2;
        /**
         * <code>ADSB_EMITTER_TYPE_LARGE = 3;</code>
         */
        public static final int ADSB_EMITTER_TYPE_LARGE_VALUE = 3;
        /**
         * <code>ADSB_EMITTER_TYPE_HIGH_VORTEX_LARGE = 4;</code>
         */
        public static final int ADSB_EMITTER_TYPE_HIGH_VORTEX_LARGE_VALUE = 4;
        /**
         * <code>ADSB_EMITTER_TYPE_HEAVY = 5;</code>
         */
        public static final int ADSB_EMITTER_TYPE_HEAVY_VALUE = 5;
        /**
         * <code>ADSB_EMITTER_TYPE_HIGH_PERFORMANCE = 6;</code>
         */
        public static final int ADSB_EMITTER_TYPE_HIGH_PERFORMANCE_VALUE = 6;
        /**
         * <code>ADSB_EMITTER_TYPE_ROTORCRAFT = 7;</code>
         */
        public static final int ADSB_EMITTER_TYPE_ROTORCRAFT_VALUE = 7;
        /**
         * <code>ADSB_EMITTER_TYPE_NO_INFO_B = 8;</code>
         */
        public static final int ADSB_EMITTER_TYPE_NO_INFO_B_VALUE = 8;
        /**
         * <code>ADSB_EMITTER_TYPE_GLIDER_SAILPLANE = 9;</code>
         */
        public static final int ADSB_EMITTER_TYPE_GLIDER_SAILPLANE_VALUE = 9;
        /**
         * <code>ADSB_EMITTER_TYPE_LIGHTER_THAN_AIR = 10;</code>
         */
        public static final int ADSB_EMITTER_TYPE_LIGHTER_THAN_AIR_VALUE = 10;
        /**
         * <code>ADSB_EMITTER_TYPE_SKYDIVER = 11;</code>
         */
        public static final int ADSB_EMITTER_TYPE_SKYDIVER_VALUE = 11;
        /**
         * <code>ADSB_EMITTER_TYPE_ULTRALIGHT_PARAGLIDER = 12;</code>
         */
        public static final int ADSB_EMITTER_TYPE_ULTRALIGHT_PARAGLIDER_VALUE = 12;
        /**
         * <code>ADSB_EMITTER_TYPE_RESERVED_13 = 13;</code>
         */
        public static final int ADSB_EMITTER_TYPE_RESERVED_13_VALUE = 13;
        /**
         * <code>ADSB_EMITTER_TYPE_UAV = 14;</code>
         */
        public static final int ADSB_EMITTER_TYPE_UAV_VALUE = 14;
        /**
         * <code>ADSB_EMITTER_TYPE_SPACE_TRANS_ATMOSPHERIC = 15;</code>
         */
        public static final int ADSB_EMITTER_TYPE_SPACE_TRANS_ATMOSPHERIC_VALUE = 15;
        /**
         * <code>ADSB_EMITTER_TYPE_NO_INFO_C = 16;</code>
         */
        public static final int ADSB_EMITTER_TYPE_NO_INFO_C_VALUE = 16;
        /**
         * <code>ADSB_EMITTER_TYPE_SURFACE_EMERGENCY = 17;</code>
         */
        public static final int ADSB_EMITTER_TYPE_SURFACE_EMERGENCY_VALUE = 17;
        /**
         * <code>ADSB_EMITTER_TYPE_SURFACE_SERVICE = 18;</code>
         */
        public static final int ADSB_EMITTER_TYPE_SURFACE_SERVICE_VALUE = 18;
        /**
         * <code>ADSB_EMITTER_TYPE_POINT_OBSTACLE = 19;</code>
         */
        public static final int ADSB_EMITTER_TYPE_POINT_OBSTACLE_VALUE = 19;
        /**
         * <code>ADSB_EMITTER_TYPE_CLUSTER_OBSTACLE = 20;</code>
         */
        public static final int ADSB_EMITTER_TYPE_CLUSTER_OBSTACLE_VALUE = 20;
        /**
         * <code>ADSB_EMITTER_TYPE_LINE_OBSTACLE = 21;</code>
         */
        public static final int ADSB_EMITTER_TYPE_LINE_OBSTACLE_VALUE = 21;
        /**
         * <code>ADSB_EMITTER_TYPE_RESERVED_22 = 22;</code>
         */
        public static final int ADSB_EMITTER_TYPE_RESERVED_22_VALUE = 22;
        /**
         * <code>ADSB_EMITTER_TYPE_RESERVED_23 = 23;</code>
         */
        public static final int ADSB_EMITTER_TYPE_RESERVED_23_VALUE = 23;
        /**
         * <code>ADSB_EMITTER_TYPE_NO_INFO_D = 24;</code>
         */
        public static final int ADSB_EMITTER_TYPE_NO_INFO_D_VALUE = 24;
        /**
         * <code>ADSB_EMITTER_TYPE_RESERVED_25 = 25;</code>
         */
        public static final int ADSB_EMITTER_TYPE_RESERVED_25_VALUE = 25;
        /**
         * <code>ADSB_EMITTER_TYPE_RESERVED_26 = 26;</code>
         */
        public static final int ADSB_EMITTER_TYPE_RESERVED_26_VALUE = 26;
        /**
         * <code>ADSB_EMITTER_TYPE_RESERVED_27 = 27;</code>
         */
        public static final int ADSB_EMITTER_TYPE_RESERVED_27_VALUE = 27;
        /**
         * <code>ADSB_EMITTER_TYPE_RESERVED_28 = 28;</code>
         */
        public static final int ADSB_EMITTER_TYPE_RESERVED_28_VALUE = 28;
        /**
         * <code>ADSB_EMITTER_TYPE_RESERVED_29 = 29;</code>
         */
        public static final int ADSB_EMITTER_TYPE_RESERVED_29_VALUE = 29;
        /**
         * <code>ADSB_EMITTER_TYPE_RESERVED_30 = 30;</code>
         */
        public static final int ADSB_EMITTER_TYPE_RESERVED_30_VALUE = 30;
        /**
         * <code>ADSB_EMITTER_TYPE_RESERVED_31 = 31;</code>
         */
        public static final int ADSB_EMITTER_TYPE_RESERVED_31_VALUE = 31;


        /**
         * Entries are declared in number order with no gaps, so ordinal() happens to equal the
         * number here. Code should still use getNumber(), because that equality is not enforced.
         */
        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Adsb_emitter_type valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Adsb_emitter_type forNumber(int value) {
            // All 32 numbers from 0 through 31 are mapped, so any value that fits in five bits
            // resolves to an entry. Only numbers outside 0 to 31 return null.
            switch (value) {
                case 0:
                    return ADSB_EMITTER_TYPE_NO_INFO_A;
                case 1:
                    return ADSB_EMITTER_TYPE_LIGHT;
                case 2:
                    return ADSB_EMITTER_TYPE_SMALL;
                case 3:
                    return ADSB_EMITTER_TYPE_LARGE;
                case 4:
                    return ADSB_EMITTER_TYPE_HIGH_VORTEX_LARGE;
                case 5:
                    return ADSB_EMITTER_TYPE_HEAVY;
                case 6:
                    return ADSB_EMITTER_TYPE_HIGH_PERFORMANCE;
                case 7:
                    return ADSB_EMITTER_TYPE_ROTORCRAFT;
                case 8:
                    return ADSB_EMITTER_TYPE_NO_INFO_B;
                case 9:
                    return ADSB_EMITTER_TYPE_GLIDER_SAILPLANE;
                case 10:
                    return ADSB_EMITTER_TYPE_LIGHTER_THAN_AIR;
                case 11:
                    return ADSB_EMITTER_TYPE_SKYDIVER;
                case 12:
                    return ADSB_EMITTER_TYPE_ULTRALIGHT_PARAGLIDER;
                // The RESERVED entries are real enum members, not gaps. A reserved number decodes
                // to a non-null value, so callers that want to reject reserved codes must test for
                // them explicitly.
                case 13:
                    return ADSB_EMITTER_TYPE_RESERVED_13;
                case 14:
                    return ADSB_EMITTER_TYPE_UAV;
                case 15:
                    return ADSB_EMITTER_TYPE_SPACE_TRANS_ATMOSPHERIC;
                case 16:
                    return ADSB_EMITTER_TYPE_NO_INFO_C;
                case 17:
                    return ADSB_EMITTER_TYPE_SURFACE_EMERGENCY;
                case 18:
                    return ADSB_EMITTER_TYPE_SURFACE_SERVICE;
                case 19:
                    return ADSB_EMITTER_TYPE_POINT_OBSTACLE;
                case 20:
                    return ADSB_EMITTER_TYPE_CLUSTER_OBSTACLE;
                case 21:
                    return ADSB_EMITTER_TYPE_LINE_OBSTACLE;
                case 22:
                    return ADSB_EMITTER_TYPE_RESERVED_22;
                case 23:
                    return ADSB_EMITTER_TYPE_RESERVED_23;
                case 24:
                    return ADSB_EMITTER_TYPE_NO_INFO_D;
                case 25:
                    return ADSB_EMITTER_TYPE_RESERVED_25;
                case 26:
                    return ADSB_EMITTER_TYPE_RESERVED_26;
                case 27:
                    return ADSB_EMITTER_TYPE_RESERVED_27;
                case 28:
                    return ADSB_EMITTER_TYPE_RESERVED_28;
                case 29:
                    return ADSB_EMITTER_TYPE_RESERVED_29;
                case 30:
                    return ADSB_EMITTER_TYPE_RESERVED_30;
                case 31:
                    return ADSB_EMITTER_TYPE_RESERVED_31;
                // Only numbers above 31 or below 0 reach this branch.
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Adsb_emitter_type>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Adsb_emitter_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Adsb_emitter_type>() {
            @Override
            public Adsb_emitter_type findValueByNumber(int number) {
                return Adsb_emitter_type.forNumber(number);
            }
          };

        private final int value;

        private Adsb_emitter_type(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:adsb_emitter_type)
    }

    /**
     * <pre>
     * //////////////////////////////////////////////////////////////////
     *  ADS-B service definitions  //////////////////////////////////////
     * //////////////////////////////////////////////////////////////////
     * </pre>
     *
     * Protobuf enum {@code adsb_altitude_source}
     */
    public enum Adsb_altitude_source
          implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>ADSB_ALTITUDE_SOURCE_BARO = 0;</code>
     */
      ADSB_ALTITUDE_SOURCE_BARO(0),
      /**
       * <code>ADSB_ALTITUDE_SOURCE_GNSS = 1;</code>
       */
        ADSB_ALTITUDE_SOURCE_GNSS(1),
        ;

        /**
         * <code>ADSB_ALTITUDE_SOURCE_BARO = 0;</code>
         */
        public static final int ADSB_ALTITUDE_SOURCE_BARO_VALUE = 0;
        /**
         * <code>ADSB_ALTITUDE_SOURCE_GNSS = 1;</code>
         */
        public static final int ADSB_ALTITUDE_SOURCE_GNSS_VALUE = 1;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Adsb_altitude_source valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Adsb_altitude_source forNumber(int value) {
            // Only 0 and 1 are known altitude sources. Other numbers return null.
            switch (value) {
                case 0:
                    return ADSB_ALTITUDE_SOURCE_BARO;
                case 1:
                    return ADSB_ALTITUDE_SOURCE_GNSS;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Adsb_altitude_source>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Adsb_altitude_source> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Adsb_altitude_source>() {
            @Override
            public Adsb_altitude_source findValueByNumber(int number) {
                return Adsb_altitude_source.forNumber(number);
            }
          };

        private final int value;

        private Adsb_altitude_source(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:adsb_altitude_source)
    }

    /**
     * Protobuf enum {@code adsb_mode}
     */
    public enum Adsb_mode
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>ADSB_MODE_OFF = 0;</code>
     */
      ADSB_MODE_OFF(0),
      /**
       * <code>ADSB_MODE_STBY = 1;</code>
       */
        ADSB_MODE_STBY(1),
        /**
         * <code>ADSB_MODE_ON = 2;</code>
         */
          ADSB_MODE_ON(2),
          /**
           * <code>ADSB_MODE_ALT = 3;</code>
           */
            ADSB_MODE_ALT(3),
            ;

        /**
         * <code>ADSB_MODE_OFF = 0;</code>
         */
        public static final int ADSB_MODE_OFF_VALUE = 0;
        /**
         * <code>ADSB_MODE_STBY = 1;</code>
         */
        public static final int ADSB_MODE_STBY_VALUE = 1;
        /**
         * <code>ADSB_MODE_ON = 2;</code>
         */
        public static final int ADSB_MODE_ON_VALUE = 2;
        /**
         * <code>ADSB_MODE_ALT = 3;</code>
         */
        public static final int ADSB_MODE_ALT_VALUE = 3;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Adsb_mode valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Adsb_mode forNumber(int value) {
            // Modes 0 to 3 map directly. Other numbers return null.
            switch (value) {
                // Zero is ADSB_MODE_OFF, so an unset mode field reads as off.
                case 0:
                    return ADSB_MODE_OFF;
                case 1:
                    return ADSB_MODE_STBY;
                case 2:
                    return ADSB_MODE_ON;
                case 3:
                    return ADSB_MODE_ALT;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Adsb_mode>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Adsb_mode> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Adsb_mode>() {
            @Override
            public Adsb_mode findValueByNumber(int number) {
                return Adsb_mode.forNumber(number);
            }
          };

        private final int value;

        private Adsb_mode(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:adsb_mode)
    }

    /**
     * Protobuf enum {@code failsafe_action}
     */
    public enum Failsafe_action
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>FAILSAFE_ACTION_RTH = 0;</code>
     */
      FAILSAFE_ACTION_RTH(0),
      /**
       * <code>FAILSAFE_ACTION_LAND = 1;</code>
       */
        FAILSAFE_ACTION_LAND(1),
        /**
         * <code>FAILSAFE_ACTION_WAIT = 2;</code>
         */
          FAILSAFE_ACTION_WAIT(2),
          /**
           * <code>FAILSAFE_ACTION_CONTINUE = 3;</code>
           */
            FAILSAFE_ACTION_CONTINUE(3),
            ;

        /**
         * <code>FAILSAFE_ACTION_RTH = 0;</code>
         */
        public static final int FAILSAFE_ACTION_RTH_VALUE = 0;
        /**
         * <code>FAILSAFE_ACTION_LAND = 1;</code>
         */
        public static final int FAILSAFE_ACTION_LAND_VALUE = 1;
        /**
         * <code>FAILSAFE_ACTION_WAIT = 2;</code>
         */
        public static final int FAILSAFE_ACTION_WAIT_VALUE = 2;
        /**
         * <code>FAILSAFE_ACTION_CONTINUE = 3;</code>
         */
        public static final int FAILSAFE_ACTION_CONTINUE_VALUE = 3;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Failsafe_action valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Failsafe_action forNumber(int value) {
            // Actions 0 to 3 map directly. Other numbers return null.
            switch (value) {
                // Zero is FAILSAFE_ACTION_RTH, so an unset failsafe field reads as return to home,
                // not as no action.
                case 0:
                    return FAILSAFE_ACTION_RTH;
                case 1:
                    return FAILSAFE_ACTION_LAND;
                case 2:
                    return FAILSAFE_ACTION_WAIT;
                case 3:
                    return FAILSAFE_ACTION_CONTINUE;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Failsafe_action>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Failsafe_action> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Failsafe_action>() {
            @Override
            public Failsafe_action findValueByNumber(int number) {
                return Failsafe_action.forNumber(number);
            }
          };

        private final int value;

        private Failsafe_action(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:failsafe_action)
    }

    /**
     * Protobuf enum {@code rth_action}
     */
    public enum Rth_action
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>RTH_ACTION_LAND = 0;</code>
     */
      RTH_ACTION_LAND(0),
      /**
       * <code>RTH_ACTION_WAIT = 1;</code>
       */
        RTH_ACTION_WAIT(1),
        ;

        /**
         * <code>RTH_ACTION_LAND = 0;</code>
         */
        public static final int RTH_ACTION_LAND_VALUE = 0;
        /**
         * <code>RTH_ACTION_WAIT = 1;</code>
         */
        public static final int RTH_ACTION_WAIT_VALUE = 1;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Rth_action valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Rth_action forNumber(int value) {
            // Only 0 and 1 are known actions. Other numbers return null.
            switch (value) {
                case 0:
                    return RTH_ACTION_LAND;
                case 1:
                    return RTH_ACTION_WAIT;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Rth_action>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Rth_action> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Rth_action>() {
            @Override
            public Rth_action findValueByNumber(int number) {
                return Rth_action.forNumber(number);
            }
          };

        private final int value;

        private Rth_action(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:rth_action)
    }

    /**
     * Protobuf enum {@code camera_power_state}
     */
    public enum Camera_power_state
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>CAMERA_POWER_STATE_ON = 0;</code>
     */
      CAMERA_POWER_STATE_ON(0),
      /**
       * <code>CAMERA_POWER_STATE_OFF = 1;</code>
       */
        CAMERA_POWER_STATE_OFF(1),
        /**
         * <code>CAMERA_POWER_STATE_TOGGLE = 2;</code>
         */
          CAMERA_POWER_STATE_TOGGLE(2),
          ;

        /**
         * <code>CAMERA_POWER_STATE_ON = 0;</code>
         */
        public static final int CAMERA_POWER_STATE_ON_VALUE = 0;
        /**
         * <code>CAMERA_POWER_STATE_OFF = 1;</code>
         */
        public static final int CAMERA_POWER_STATE_OFF_VALUE = 1;
        /**
         * <code>CAMERA_POWER_STATE_TOGGLE = 2;</code>
         */
        public static final int CAMERA_POWER_STATE_TOGGLE_VALUE = 2;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Camera_power_state valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Camera_power_state forNumber(int value) {
            // Numbers 0 to 2 map directly. Other numbers return null.
            switch (value) {
                // Zero is CAMERA_POWER_STATE_ON, so an unset field reads as on.
                case 0:
                    return CAMERA_POWER_STATE_ON;
                case 1:
                    return CAMERA_POWER_STATE_OFF;
                case 2:
                    return CAMERA_POWER_STATE_TOGGLE;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Camera_power_state>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Camera_power_state> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Camera_power_state>() {
            @Override
            public Camera_power_state findValueByNumber(int number) {
                return Camera_power_state.forNumber(number);
            }
          };

        private final int value;

        private Camera_power_state(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:camera_power_state)
    }

    /**
     * <pre>
     *   Camera video source.
     * </pre>
     *
     * Protobuf enum {@code camera_video_source}
     */
    public enum Camera_video_source
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>CAMERA_VIDEO_SOURCE_PRIMARY = 0;</code>
     */
      CAMERA_VIDEO_SOURCE_PRIMARY(0),
      /**
       * <code>CAMERA_VIDEO_SOURCE_SECONDARY = 1;</code>
       */
        CAMERA_VIDEO_SOURCE_SECONDARY(1),
        ;

        /**
         * <code>CAMERA_VIDEO_SOURCE_PRIMARY = 0;</code>
         */
        public static final int CAMERA_VIDEO_SOURCE_PRIMARY_VALUE = 0;
        /**
         * <code>CAMERA_VIDEO_SOURCE_SECONDARY = 1;</code>
         */
        public static final int CAMERA_VIDEO_SOURCE_SECONDARY_VALUE = 1;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Camera_video_source valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Camera_video_source forNumber(int value) {
            // Only 0 and 1 are known sources. Other numbers return null.
            switch (value) {
                case 0:
                    return CAMERA_VIDEO_SOURCE_PRIMARY;
                case 1:
                    return CAMERA_VIDEO_SOURCE_SECONDARY;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Camera_video_source>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Camera_video_source> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Camera_video_source>() {
            @Override
            public Camera_video_source findValueByNumber(int number) {
                return Camera_video_source.forNumber(number);
            }
          };

        private final int value;

        private Camera_video_source(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:camera_video_source)
    }

    /**
     * Protobuf enum {@code camera_command_trigger_state}
     */
    public enum Camera_command_trigger_state
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     * Single shot.
     * </pre>
     *
     * <code>CAMERA_COMMAND_TRIGGER_STATE_SINGLE_SHOT = 0;</code>
     */
      CAMERA_COMMAND_TRIGGER_STATE_SINGLE_SHOT(0),
      /**
       * <pre>
       * Video start.
       * </pre>
       *
       * <code>CAMERA_COMMAND_TRIGGER_STATE_VIDEO_START = 1;</code>
       */
        CAMERA_COMMAND_TRIGGER_STATE_VIDEO_START(1),
        /**
         * <pre>
         * Video stop.
         * </pre>
         *
         * <code>CAMERA_COMMAND_TRIGGER_STATE_VIDEO_STOP = 2;</code>
         */
          CAMERA_COMMAND_TRIGGER_STATE_VIDEO_STOP(2),
          /**
           * <code>CAMERA_COMMAND_TRIGGER_STATE_VIDEO_TOGGLE = 3;</code>
           */
            CAMERA_COMMAND_TRIGGER_STATE_VIDEO_TOGGLE(3),
            ;

        /**
         * <pre>
         * Single shot.
         * </pre>
         *
         * <code>CAMERA_COMMAND_TRIGGER_STATE_SINGLE_SHOT = 0;</code>
         */
        public static final int CAMERA_COMMAND_TRIGGER_STATE_SINGLE_SHOT_VALUE = 0;
        /**
         * <pre>
         * Video start.
         * </pre>
         *
         * <code>CAMERA_COMMAND_TRIGGER_STATE_VIDEO_START = 1;</code>
         */
        public static final int CAMERA_COMMAND_TRIGGER_STATE_VIDEO_START_VALUE = 1;
        /**
         * <pre>
         * Video stop.
         * </pre>
         *
         * <code>CAMERA_COMMAND_TRIGGER_STATE_VIDEO_STOP = 2;</code>
         */
        public static final int CAMERA_COMMAND_TRIGGER_STATE_VIDEO_STOP_VALUE = 2;
        /**
         * <code>CAMERA_COMMAND_TRIGGER_STATE_VIDEO_TOGGLE = 3;</code>
         */
        public static final int CAMERA_COMMAND_TRIGGER_STATE_VIDEO_TOGGLE_VALUE = 3;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Camera_command_trigger_state valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Camera_command_trigger_state forNumber(int value) {
            // Numbers 0 to 3 map directly. Other numbers return null.
            switch (value) {
                // Zero is a single shot, so an unset trigger field reads as a single-shot request.
                case 0:
                    return CAMERA_COMMAND_TRIGGER_STATE_SINGLE_SHOT;
                case 1:
                    return CAMERA_COMMAND_TRIGGER_STATE_VIDEO_START;
                case 2:
                    return CAMERA_COMMAND_TRIGGER_STATE_VIDEO_STOP;
                case 3:
                    return CAMERA_COMMAND_TRIGGER_STATE_VIDEO_TOGGLE;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Camera_command_trigger_state>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Camera_command_trigger_state> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Camera_command_trigger_state>() {
            @Override
            public Camera_command_trigger_state findValueByNumber(int number) {
                return Camera_command_trigger_state.forNumber(number);
            }
          };

        private final int value;

        private Camera_command_trigger_state(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:camera_command_trigger_state)
    }

    /**
     * Protobuf enum {@code camera_mission_trigger_state}
     */
    public enum Camera_mission_trigger_state
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>CAMERA_MISSION_TRIGGER_STATE_ON = 0;</code>
     */
      CAMERA_MISSION_TRIGGER_STATE_ON(0),
      /**
       * <code>CAMERA_MISSION_TRIGGER_STATE_OFF = 1;</code>
       */
        CAMERA_MISSION_TRIGGER_STATE_OFF(1),
        /**
         * <code>CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO = 2;</code>
         */
          CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO(2),
          /**
           * <code>CAMERA_MISSION_TRIGGER_STATE_SERIAL_PHOTO = 3;</code>
           */
            CAMERA_MISSION_TRIGGER_STATE_SERIAL_PHOTO(3),
            ;

        /**
         * <code>CAMERA_MISSION_TRIGGER_STATE_ON = 0;</code>
         */
        public static final int CAMERA_MISSION_TRIGGER_STATE_ON_VALUE = 0;
        /**
         * <code>CAMERA_MISSION_TRIGGER_STATE_OFF = 1;</code>
         */
        public static final int CAMERA_MISSION_TRIGGER_STATE_OFF_VALUE = 1;
        /**
         * <code>CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO = 2;</code>
         */
        public static final int CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO_VALUE = 2;
        /**
         * <code>CAMERA_MISSION_TRIGGER_STATE_SERIAL_PHOTO = 3;</code>
         */
        public static final int CAMERA_MISSION_TRIGGER_STATE_SERIAL_PHOTO_VALUE = 3;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Camera_mission_trigger_state valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Camera_mission_trigger_state forNumber(int value) {
            // Numbers 0 to 3 map directly. Other numbers return null.
            switch (value) {
                // Zero is CAMERA_MISSION_TRIGGER_STATE_ON, so an unset field reads as on.
                case 0:
                    return CAMERA_MISSION_TRIGGER_STATE_ON;
                case 1:
                    return CAMERA_MISSION_TRIGGER_STATE_OFF;
                case 2:
                    return CAMERA_MISSION_TRIGGER_STATE_SINGLE_PHOTO;
                case 3:
                    return CAMERA_MISSION_TRIGGER_STATE_SERIAL_PHOTO;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Camera_mission_trigger_state>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Camera_mission_trigger_state> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Camera_mission_trigger_state>() {
            @Override
            public Camera_mission_trigger_state findValueByNumber(int number) {
                return Camera_mission_trigger_state.forNumber(number);
            }
          };

        private final int value;

        private Camera_mission_trigger_state(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:camera_mission_trigger_state)
    }

    /**
     * Protobuf enum {@code panorama_mode}
     */
    public enum Panorama_mode
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     * Photo
     * </pre>
     *
     * <code>PANORAMA_MODE_PHOTO = 0;</code>
     */
      PANORAMA_MODE_PHOTO(0),
      /**
       * <pre>
       * Video
       * </pre>
       *
       * <code>PANORAMA_MODE_VIDEO = 1;</code>
       */
        PANORAMA_MODE_VIDEO(1),
        ;

        /**
         * <pre>
         * Photo
         * </pre>
         *
         * <code>PANORAMA_MODE_PHOTO = 0;</code>
         */
        public static final int PANORAMA_MODE_PHOTO_VALUE = 0;
        /**
         * <pre>
         * Video
         * </pre>
         *
         * <code>PANORAMA_MODE_VIDEO = 1;</code>
         */
        public static final int PANORAMA_MODE_VIDEO_VALUE = 1;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Panorama_mode valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Panorama_mode forNumber(int value) {
            // Only 0 and 1 are known modes. Other numbers return null.
            switch (value) {
                case 0:
                    return PANORAMA_MODE_PHOTO;
                case 1:
                    return PANORAMA_MODE_VIDEO;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Panorama_mode>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Panorama_mode> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Panorama_mode>() {
            @Override
            public Panorama_mode findValueByNumber(int number) {
                return Panorama_mode.forNumber(number);
            }
          };

        private final int value;

        private Panorama_mode(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:panorama_mode)
    }

    /**
     * <pre>
     * //////////////////////////////////////////////////////////////////
     *  Path and flight control service definitions  ////////////////////
     * //////////////////////////////////////////////////////////////////
     * </pre>
     *
     * Protobuf enum {@code turn_type}
     */
    public enum Turn_type
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     *   stop at point and turn to next path segment
     * </pre>
     *
     * <code>TURN_TYPE_STOP_AND_TURN = 0;</code>
     */
      TURN_TYPE_STOP_AND_TURN(0),
      /**
       * <pre>
       *   fly straight through point to next path segment
       * </pre>
       *
       * <code>TURN_TYPE_STRAIGHT = 1;</code>
       */
        TURN_TYPE_STRAIGHT(1),
        /**
         * <pre>
         *   spline through point to next path segment
         * </pre>
         *
         * <code>TURN_TYPE_SPLINE = 2;</code>
         */
          TURN_TYPE_SPLINE(2),
          /**
           * <pre>
           *   bank turn through point to next path segment
           * </pre>
           *
           * <code>TURN_TYPE_BANK_TURN = 3;</code>
           */
            TURN_TYPE_BANK_TURN(3),
            ;

        /**
         * <pre>
         *   stop at point and turn to next path segment
         * </pre>
         *
         * <code>TURN_TYPE_STOP_AND_TURN = 0;</code>
         */
        public static final int TURN_TYPE_STOP_AND_TURN_VALUE = 0;
        /**
         * <pre>
         *   fly straight through point to next path segment
         * </pre>
         *
         * <code>TURN_TYPE_STRAIGHT = 1;</code>
         */
        public static final int TURN_TYPE_STRAIGHT_VALUE = 1;
        /**
         * <pre>
         *   spline through point to next path segment
         * </pre>
         *
         * <code>TURN_TYPE_SPLINE = 2;</code>
         */
        public static final int TURN_TYPE_SPLINE_VALUE = 2;
        /**
         * <pre>
         *   bank turn through point to next path segment
         * </pre>
         *
         * <code>TURN_TYPE_BANK_TURN = 3;</code>
         */
        public static final int TURN_TYPE_BANK_TURN_VALUE = 3;


        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Turn_type valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Turn_type forNumber(int value) {
            // Numbers 0 to 3 map directly. Other numbers return null.
            switch (value) {
                // Zero is stop-and-turn, so an unset turn type reads as TURN_TYPE_STOP_AND_TURN.
                case 0:
                    return TURN_TYPE_STOP_AND_TURN;
                case 1:
                    return TURN_TYPE_STRAIGHT;
                case 2:
                    return TURN_TYPE_SPLINE;
                case 3:
                    return TURN_TYPE_BANK_TURN;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Turn_type>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Turn_type> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Turn_type>() {
            @Override
            public Turn_type findValueByNumber(int number) {
                return Turn_type.forNumber(number);
            }
          };

        private final int value;

        private Turn_type(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:turn_type)
    }

    /**
     * <pre>
     *   Field semantical types.
     * </pre>
     *
     * Protobuf enum {@code field_semantic}
     */
    public enum Field_semantic
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>FIELD_SEMANTIC_DEFAULT = 0;</code>
     */
      FIELD_SEMANTIC_DEFAULT(0),
      /**
       * <code>FIELD_SEMANTIC_LATITUDE = 1;</code>
       */
        FIELD_SEMANTIC_LATITUDE(1),
        /**
         * <code>FIELD_SEMANTIC_LONGITUDE = 2;</code>
         */
          FIELD_SEMANTIC_LONGITUDE(2),
          /**
           * <code>FIELD_SEMANTIC_ALTITUDE_AMSL = 3;</code>
           */
            FIELD_SEMANTIC_ALTITUDE_AMSL(3),
            /**
             * <code>FIELD_SEMANTIC_ALTITUDE_AGL = 4;</code>
             */
              FIELD_SEMANTIC_ALTITUDE_AGL(4),
              /**
               * <code>FIELD_SEMANTIC_ALTITUDE_RAW = 5;</code>
               */
                FIELD_SEMANTIC_ALTITUDE_RAW(5),
                /**
                 * <code>FIELD_SEMANTIC_HEADING = 6;</code>
                 */
                  FIELD_SEMANTIC_HEADING(6),
                  /**
                   * <code>FIELD_SEMANTIC_VOLTAGE = 8;</code>
                   */
                    FIELD_SEMANTIC_VOLTAGE(8),
                    /**
                     * <code>FIELD_SEMANTIC_AIR_SPEED = 9;</code>
                     */
                      FIELD_SEMANTIC_AIR_SPEED(9),
                      /**
                       * <code>FIELD_SEMANTIC_GROUND_SPEED = 10;</code>
                       */
                        FIELD_SEMANTIC_GROUND_SPEED(10),
                        /**
                         * <code>FIELD_SEMANTIC_VERTICAL_SPEED = 11;</code>
                         */
                          FIELD_SEMANTIC_VERTICAL_SPEED(11),
                          /**
                           * <code>FIELD_SEMANTIC_SATELLITE_COUNT = 12;</code>
                           */
                            FIELD_SEMANTIC_SATELLITE_COUNT(12),
                            /**
                             * <code>FIELD_SEMANTIC_GPS_FIX_TYPE = 13;</code>
                             */
                              FIELD_SEMANTIC_GPS_FIX_TYPE(13),
                              /**
                               * <code>FIELD_SEMANTIC_ROLL = 14;</code>
                               */
                                FIELD_SEMANTIC_ROLL(14),
                                /**
                                 * <code>FIELD_SEMANTIC_PITCH = 15;</code>
                                 */
                                  FIELD_SEMANTIC_PITCH(15),
                                  /**
                                   * <code>FIELD_SEMANTIC_YAW = 16;</code>
                                   */
                                    FIELD_SEMANTIC_YAW(16),
                                    /**
                                     * <code>FIELD_SEMANTIC_RC_LINK_QUALITY = 17;</code>
                                     */
                                      FIELD_SEMANTIC_RC_LINK_QUALITY(17),
                                      /**
                                       * <code>FIELD_SEMANTIC_CURRENT = 18;</code>
                                       */
                                        FIELD_SEMANTIC_CURRENT(18),
                                        /**
                                         * <code>FIELD_SEMANTIC_GCS_LINK_QUALITY = 19;</code>
                                         */
                                          FIELD_SEMANTIC_GCS_LINK_QUALITY(19),
                                          /**
                                           * <code>FIELD_SEMANTIC_FOV_H = 23;</code>
                                           */
                                            FIELD_SEMANTIC_FOV_H(23),
                                            /**
                                             * <code>FIELD_SEMANTIC_FOV_V = 24;</code>
                                             */
                                              FIELD_SEMANTIC_FOV_V(24),
                                              /**
                                               * <code>FIELD_SEMANTIC_CONTROL_MODE = 26;</code>
                                               */
                                                FIELD_SEMANTIC_CONTROL_MODE(26),
                                                /**
                                                 * <code>FIELD_SEMANTIC_GROUND_ELEVATION = 27;</code>
                                                 */
                                                  FIELD_SEMANTIC_GROUND_ELEVATION(27),
                                                  /**
                                                   * <code>FIELD_SEMANTIC_ACCEPTANCE_RADIUS = 28;</code>
                                                   */
                                                    FIELD_SEMANTIC_ACCEPTANCE_RADIUS(28),
                                                    /**
                                                     * <code>FIELD_SEMANTIC_LOITER_RADIUS = 29;</code>
                                                     */
                                                      FIELD_SEMANTIC_LOITER_RADIUS(29),
                                                      /**
                                                       * <code>FIELD_SEMANTIC_ICAO = 30;</code>
                                                       */
                                                        FIELD_SEMANTIC_ICAO(30),
                                                        /**
                                                         * <code>FIELD_SEMANTIC_ADSB_MODE = 31;</code>
                                                         */
                                                          FIELD_SEMANTIC_ADSB_MODE(31),
                                                          /**
                                                           * <code>FIELD_SEMANTIC_SQUAWK = 32;</code>
                                                           */
                                                            FIELD_SEMANTIC_SQUAWK(32),
                                                            /**
                                                             * <code>FIELD_SEMANTIC_MILLISECONDS = 33;</code>
                                                             */
                                                              FIELD_SEMANTIC_MILLISECONDS(33),
                                                              /**
                                                               * <code>FIELD_SEMANTIC_CAPACITY_LEVEL = 34;</code>
                                                               */
                                                                FIELD_SEMANTIC_CAPACITY_LEVEL(34),
                                                                /**
                                                                 * <code>FIELD_SEMANTIC_FLIGHT_MODE = 35;</code>
                                                                 */
                                                                  FIELD_SEMANTIC_FLIGHT_MODE(35),
                                                                  /**
                                                                   * <code>FIELD_SEMANTIC_AUTOPILOT_STATUS = 36;</code>
                                                                   */
                                                                    FIELD_SEMANTIC_AUTOPILOT_STATUS(36),
                                                                    /**
                                                                     * <code>FIELD_SEMANTIC_TIMESTAMP = 37;</code>
                                                                     */
                                                                      FIELD_SEMANTIC_TIMESTAMP(37),
                                                                      /**
                                                                       * <code>FIELD_SEMANTIC_TEMPERATURE = 38;</code>
                                                                       */
                                                                        FIELD_SEMANTIC_TEMPERATURE(38),
                                                                        /**
                                                                         * <code>FIELD_SEMANTIC_HUMIDITY = 39;</code>
                                                                         */
                                                                          FIELD_SEMANTIC_HUMIDITY(39),
                                                                          /**
                                                                           * <code>FIELD_SEMANTIC_PRECIPITATION = 42;</code>
                                                                           */
                                                                            FIELD_SEMANTIC_PRECIPITATION(42),
                                                                            /**
                                                                             * <code>FIELD_SEMANTIC_ANY = 100;</code>
                                                                             */
                                                                              FIELD_SEMANTIC_ANY(100),
                                                                              /**
                                                                               * <code>FIELD_SEMANTIC_NUMERIC = 101;</code>
                                                                               */
                                                                                FIELD_SEMANTIC_NUMERIC(101),
                                                                                /**
                                                                                 * <code>FIELD_SEMANTIC_BOOL = 104;</code>
                                                                                 */
                                                                                  FIELD_SEMANTIC_BOOL(104),
                                                                                  /**
                                                                                   * <code>FIELD_SEMANTIC_STRING = 105;</code>
                                                                                   */
                                                                                    FIELD_SEMANTIC_STRING(105),
                                                                                    /**
                                                                                     * <code>FIELD_SEMANTIC_ENUM = 106;</code>
                                                                                     */
                                                                                      FIELD_SEMANTIC_ENUM(106),
                                                                                      /**
                                                                                       * <code>FIELD_SEMANTIC_LIST = 107;</code>
                                                                                       */
                                                                                        FIELD_SEMANTIC_LIST(107),
                                                                                        /**
                                                                                         * <code>FIELD_SEMANTIC_BINARY = 108;</code>
                                                                                         */
                                                                                          FIELD_SEMANTIC_BINARY(108),
                                                                                          ;

        /**
         * <code>FIELD_SEMANTIC_DEFAULT = 0;</code>
         */
        public static final int FIELD_SEMANTIC_DEFAULT_VALUE = 0;
        /**
         * <code>FIELD_SEMANTIC_LATITUDE = 1;</code>
         */
        public static final int FIELD_SEMANTIC_LATITUDE_VALUE = 1;
        /**
         * <code>FIELD_SEMANTIC_LONGITUDE = 2;</code>
         */
        public static final int FIELD_SEMANTIC_LONGITUDE_VALUE = 2;
        /**
         * <code>FIELD_SEMANTIC_ALTITUDE_AMSL = 3;</code>
         */
        public static final int FIELD_SEMANTIC_ALTITUDE_AMSL_VALUE = 3;
        /**
         * <code>FIELD_SEMANTIC_ALTITUDE_AGL = 4;</code>
         */
        public static final int FIELD_SEMANTIC_ALTITUDE_AGL_VALUE = 4;
        /**
         * <code>FIELD_SEMANTIC_ALTITUDE_RAW = 5;</code>
         */
        public static final int FIELD_SEMANTIC_ALTITUDE_RAW_VALUE = 5;
        /**
         * <code>FIELD_SEMANTIC_HEADING = 6;</code>
         */
        public static final int FIELD_SEMANTIC_HEADING_VALUE = 6;
        /**
         * <code>FIELD_SEMANTIC_VOLTAGE = 8;</code>
         */
        public static final int FIELD_SEMANTIC_VOLTAGE_VALUE = 8;
        /**
         * <code>FIELD_SEMANTIC_AIR_SPEED = 9;</code>
         */
        public static final int FIELD_SEMANTIC_AIR_SPEED_VALUE = 9;
        /**
         * <code>FIELD_SEMANTIC_GROUND_SPEED = 10;</code>
         */
        public static final int FIELD_SEMANTIC_GROUND_SPEED_VALUE = 10;
        /**
         * <code>FIELD_SEMANTIC_VERTICAL_SPEED = 11;</code>
         */
        public static final int FIELD_SEMANTIC_VERTICAL_SPEED_VALUE = 11;
        /**
         * <code>FIELD_SEMANTIC_SATELLITE_COUNT = 12;</code>
         */
        public static final int FIELD_SEMANTIC_SATELLITE_COUNT_VALUE = 12;
        /**
         * <code>FIELD_SEMANTIC_GPS_FIX_TYPE = 13;</code>
         */
        public static final int FIELD_SEMANTIC_GPS_FIX_TYPE_VALUE = 13;
        /**
         * <code>FIELD_SEMANTIC_ROLL = 14;</code>
         */
        public static final int FIELD_SEMANTIC_ROLL_VALUE = 14;
        /**
         * <code>FIELD_SEMANTIC_PITCH = 15;</code>
         */
        public static final int FIELD_SEMANTIC_PITCH_VALUE = 15;
        /**
         * <code>FIELD_SEMANTIC_YAW = 16;</code>
         */
        public static final int FIELD_SEMANTIC_YAW_VALUE = 16;
        /**
         * <code>FIELD_SEMANTIC_RC_LINK_QUALITY = 17;</code>
         */
        public static final int FIELD_SEMANTIC_RC_LINK_QUALITY_VALUE = 17;
        /**
         * <code>FIELD_SEMANTIC_CURRENT = 18;</code>
         */
        public static final int FIELD_SEMANTIC_CURRENT_VALUE = 18;
        /**
         * <code>FIELD_SEMANTIC_GCS_LINK_QUALITY = 19;</code>
         */
        public static final int FIELD_SEMANTIC_GCS_LINK_QUALITY_VALUE = 19;
        /**
         * <code>FIELD_SEMANTIC_FOV_H = 23;</code>
         */
        public static final int FIELD_SEMANTIC_FOV_H_VALUE = 23;
        /**
         * <code>FIELD_SEMANTIC_FOV_V = 24;</code>
         */
        public static final int FIELD_SEMANTIC_FOV_V_VALUE = 24;
        /**
         * <code>FIELD_SEMANTIC_CONTROL_MODE = 26;</code>
         */
        public static final int FIELD_SEMANTIC_CONTROL_MODE_VALUE = 26;
        /**
         * <code>FIELD_SEMANTIC_GROUND_ELEVATION = 27;</code>
         */
        public static final int FIELD_SEMANTIC_GROUND_ELEVATION_VALUE = 27;
        /**
         * <code>FIELD_SEMANTIC_ACCEPTANCE_RADIUS = 28;</code>
         */
        public static final int FIELD_SEMANTIC_ACCEPTANCE_RADIUS_VALUE = 28;
        /**
         * <code>FIELD_SEMANTIC_LOITER_RADIUS = 29;</code>
         */
        public static final int FIELD_SEMANTIC_LOITER_RADIUS_VALUE = 29;
        /**
         * <code>FIELD_SEMANTIC_ICAO = 30;</code>
         */
        public static final int FIELD_SEMANTIC_ICAO_VALUE = 30;
        /**
         * <code>FIELD_SEMANTIC_ADSB_MODE = 31;</code>
         */
        public static final int FIELD_SEMANTIC_ADSB_MODE_VALUE = 31;
        /**
         * <code>FIELD_SEMANTIC_SQUAWK = 32;</code>
         */
        public static final int FIELD_SEMANTIC_SQUAWK_VALUE = 32;
        /**
         * <code>FIELD_SEMANTIC_MILLISECONDS = 33;</code>
         */
        public static final int FIELD_SEMANTIC_MILLISECONDS_VALUE = 33;
        /**
         * <code>FIELD_SEMANTIC_CAPACITY_LEVEL = 34;</code>
         */
        public static final int FIELD_SEMANTIC_CAPACITY_LEVEL_VALUE = 34;
        /**
         * <code>FIELD_SEMANTIC_FLIGHT_MODE = 35;</code>
         */
        public static final int FIELD_SEMANTIC_FLIGHT_MODE_VALUE = 35;
        /**
         * <code>FIELD_SEMANTIC_AUTOPILOT_STATUS = 36;</code>
         */
        public static final int FIELD_SEMANTIC_AUTOPILOT_STATUS_VALUE = 36;
        /**
         * <code>FIELD_SEMANTIC_TIMESTAMP = 37;</code>
         */
        public static final int FIELD_SEMANTIC_TIMESTAMP_VALUE = 37;
        /**
         * <code>FIELD_SEMANTIC_TEMPERATURE = 38;</code>
         */
        public static final int FIELD_SEMANTIC_TEMPERATURE_VALUE = 38;
        /**
         * <code>FIELD_SEMANTIC_HUMIDITY = 39;</code>
         */
        public static final int FIELD_SEMANTIC_HUMIDITY_VALUE = 39;
        /**
         * <code>FIELD_SEMANTIC_PRECIPITATION = 42;</code>
         */
        public static final int FIELD_SEMANTIC_PRECIPITATION_VALUE = 42;
        /**
         * <code>FIELD_SEMANTIC_ANY = 100;</code>
         */
        public static final int FIELD_SEMANTIC_ANY_VALUE = 100;
        /**
         * <code>FIELD_SEMANTIC_NUMERIC = 101;</code>
         */
        public static final int FIELD_SEMANTIC_NUMERIC_VALUE = 101;
        /**
         * <code>FIELD_SEMANTIC_BOOL = 104;</code>
         */
        public static final int FIELD_SEMANTIC_BOOL_VALUE = 104;
        /**
         * <code>FIELD_SEMANTIC_STRING = 105;</code>
         */
        public static final int FIELD_SEMANTIC_STRING_VALUE = 105;
        /**
         * <code>FIELD_SEMANTIC_ENUM = 106;</code>
         */
        public static final int FIELD_SEMANTIC_ENUM_VALUE = 106;
        /**
         * <code>FIELD_SEMANTIC_LIST = 107;</code>
         */
        public static final int FIELD_SEMANTIC_LIST_VALUE = 107;
        /**
         * <code>FIELD_SEMANTIC_BINARY = 108;</code>
         */
        public static final int FIELD_SEMANTIC_BINARY_VALUE = 108;


        /**
         * This returns the wire number, not ordinal(). They differ from FIELD_SEMANTIC_VOLTAGE
         * (ordinal 7, number 8) onward, so never persist or compare ordinal() values.
         */
        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Field_semantic valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static Field_semantic forNumber(int value) {
            // The wire numbers are not contiguous. Numbers 7, 20 to 22, 25, 40, 41, 43 to 99, 102
            // and 103 have no case and fall through to null. Values sent from a newer peer in
            // those gaps therefore decode as null here, not as an error.
            switch (value) {
                case 0:
                    return FIELD_SEMANTIC_DEFAULT;
                case 1:
                    return FIELD_SEMANTIC_LATITUDE;
                case 2:
                    return FIELD_SEMANTIC_LONGITUDE;
                case 3:
                    return FIELD_SEMANTIC_ALTITUDE_AMSL;
                case 4:
                    return FIELD_SEMANTIC_ALTITUDE_AGL;
                case 5:
                    return FIELD_SEMANTIC_ALTITUDE_RAW;
                case 6:
                    return FIELD_SEMANTIC_HEADING;
                case 8:
                    return FIELD_SEMANTIC_VOLTAGE;
                case 9:
                    return FIELD_SEMANTIC_AIR_SPEED;
                case 10:
                    return FIELD_SEMANTIC_GROUND_SPEED;
                case 11:
                    return FIELD_SEMANTIC_VERTICAL_SPEED;
                case 12:
                    return FIELD_SEMANTIC_SATELLITE_COUNT;
                case 13:
                    return FIELD_SEMANTIC_GPS_FIX_TYPE;
                case 14:
                    return FIELD_SEMANTIC_ROLL;
                case 15:
                    return FIELD_SEMANTIC_PITCH;
                case 16:
                    return FIELD_SEMANTIC_YAW;
                case 17:
                    return FIELD_SEMANTIC_RC_LINK_QUALITY;
                case 18:
                    return FIELD_SEMANTIC_CURRENT;
                case 19:
                    return FIELD_SEMANTIC_GCS_LINK_QUALITY;
                case 23:
                    return FIELD_SEMANTIC_FOV_H;
                case 24:
                    return FIELD_SEMANTIC_FOV_V;
                case 26:
                    return FIELD_SEMANTIC_CONTROL_MODE;
                case 27:
                    return FIELD_SEMANTIC_GROUND_ELEVATION;
                case 28:
                    return FIELD_SEMANTIC_ACCEPTANCE_RADIUS;
                case 29:
                    return FIELD_SEMANTIC_LOITER_RADIUS;
                case 30:
                    return FIELD_SEMANTIC_ICAO;
                case 31:
                    return FIELD_SEMANTIC_ADSB_MODE;
                case 32:
                    return FIELD_SEMANTIC_SQUAWK;
                case 33:
                    return FIELD_SEMANTIC_MILLISECONDS;
                case 34:
                    return FIELD_SEMANTIC_CAPACITY_LEVEL;
                case 35:
                    return FIELD_SEMANTIC_FLIGHT_MODE;
                case 36:
                    return FIELD_SEMANTIC_AUTOPILOT_STATUS;
                case 37:
                    return FIELD_SEMANTIC_TIMESTAMP;
                case 38:
                    return FIELD_SEMANTIC_TEMPERATURE;
                case 39:
                    return FIELD_SEMANTIC_HUMIDITY;
                case 42:
                    return FIELD_SEMANTIC_PRECIPITATION;
                // The block from 100 upward holds generic value kinds rather than specific
                // measurements. The gaps at 102 and 103 return null.
                case 100:
                    return FIELD_SEMANTIC_ANY;
                case 101:
                    return FIELD_SEMANTIC_NUMERIC;
                case 104:
                    return FIELD_SEMANTIC_BOOL;
                case 105:
                    return FIELD_SEMANTIC_STRING;
                case 106:
                    return FIELD_SEMANTIC_ENUM;
                case 107:
                    return FIELD_SEMANTIC_LIST;
                case 108:
                    return FIELD_SEMANTIC_BINARY;
                // Null is the only signal for an unknown number. Callers must check for it before
                // switching on the result, or the switch will throw a NullPointerException.
                default:
                    return null;
            }
        }

        /**
         * This exposes the lookup map that generated message code passes to the protobuf runtime.
         * It stays public only so that code in other classes can reach it.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<Field_semantic>
        internalGetValueMap() {
            return internalValueMap;
        }
        /**
         * Protobuf lite looks up incoming enum numbers through this map. Because it delegates to
         * forNumber, an unknown number returns null here too, and the runtime treats that as an
         * unrecognized value.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Field_semantic> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Field_semantic>() {
            @Override
            public Field_semantic findValueByNumber(int number) {
                return Field_semantic.forNumber(number);
            }
          };

        /**
         * This holds the number given in the constructor. The ordinal and the wire number can
         * diverge, so anything written to the wire must use this field.
         */
        private final int value;

        /**
         * The argument must equal the number in the matching *_VALUE constant and the forNumber
         * case. All three are kept in step by hand, and a mismatch would decode a different entry
         * than the one encoded.
         */
        private Field_semantic(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:field_semantic)
    }


    /**
     * No extensions are declared for these definitions, so there is nothing to register. The
     * method exists so callers can treat every definitions class alike.
     */
    public static void registerAllExtensions(
          com.google.protobuf.ExtensionRegistryLite registry) {
    }
}
